/*
 * Puts every holder of this passive and nearby Monster-class mobs onto one shared scoreboard team,
 * which vanilla treats as allied. Classes listed as always hostile are kept off the team and are
 * instead nudged with a tiny hit credited to the player. onPassiveTick puts the player back on the
 * team every tick. Once per second it adds monsters within 24 blocks and drops those no holder is
 * still near, then nudges always-hostile entities no more often than every 1200 ticks each.
 * onRemoved takes the player and nearby monsters off the team and clears both shared collections.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

public class MonsterCreaturePassive extends PassiveAbility {

    /**
     * Holders and captured monsters share this one team, and each membership check compares team
     * names against this constant.
     */
    public static final String TEAM_NAME = "mevo_monster_team";
    /**
     * Monsters whose UUID is in this set are skipped by the add pass; the set is shared across all
     * holders and emptied whenever any holder loses the passive.
     */
    public static final Set<UUID> PROVOKED_MOBS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Entities of these classes, subclasses included, are never added to the team and are nudged
     * instead; Pillager is itself a Monster, so listing it here is what keeps it out of the add
     * pass.
     */
    private static final List<Class<? extends LivingEntity>> ALWAYS_HOSTILE = List.of(
            IronGolem.class,
            Villager.class,
            Pillager.class,
            WanderingTrader.class,
            HumanNPCEntity.class
    );

    // Track last nudge tick per mob UUID for 60-second cooldown
    private static final Map<UUID, Long> LAST_NUDGE_TICK = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * 1200 ticks is 60 seconds at 20 ticks per second; stamps older than twice this are purged
     * after each nudge scan.
     */
    private static final long NUDGE_INTERVAL_TICKS = 1200L;

    public MonsterCreaturePassive(Set<String> allowedRaces) {
        super("monster_creature_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    /**
     * The team is configured only when it is created, so an existing team keeps its current
     * settings; friendly fire stays on, name tags are hidden and members don't push one another.
     */
    public static PlayerTeam getOrCreateTeam(ServerPlayer player) {
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setDisplayName(Component.literal("Monster Aura"));
            team.setAllowFriendlyFire(true);
            team.setNameTagVisibility(Team.Visibility.NEVER);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        return team;
    }

    /**
     * Linear isInstance scan over the list, so adding a class to ALWAYS_HOSTILE also covers all of
     * its subclasses.
     */
    private static boolean isAlwaysHostile(LivingEntity entity) {
        for (Class<? extends LivingEntity> cls : ALWAYS_HOSTILE) {
            if (cls.isInstance(entity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        if (player instanceof ServerPlayer sp) {
            PlayerTeam team = getOrCreateTeam(sp);
            sp.getServer().getScoreboard().addPlayerToTeam(sp.getScoreboardName(), team);
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        if (player instanceof ServerPlayer sp) {
            ServerScoreboard scoreboard = sp.getServer().getScoreboard();
            PlayerTeam current = scoreboard.getPlayersTeam(sp.getScoreboardName());
            // The player leaves only if they are still on this team, so a different team assigned
            // elsewhere is left alone.
            if (current != null && current.getName().equals(TEAM_NAME)) {
                scoreboard.removePlayerFromTeam(sp.getScoreboardName(), current);
            }
            // Only Monster-class mobs within 64 blocks of this player are taken off the team.
            level.getEntitiesOfClass(Monster.class,
                    player.getBoundingBox().inflate(64.0),
                    e -> true)
                    .forEach(mob -> {
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        if (t != null && t.getName().equals(TEAM_NAME)) {
                            scoreboard.removePlayerFromTeam(mob.getScoreboardName(), t);
                        }
                    });
            PROVOKED_MOBS.clear();
            // Clearing the stamps for all holders means every always-hostile entity in range can
            // be nudged again on the next one-second check.
            LAST_NUDGE_TICK.clear();
        }
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = getOrCreateTeam(player);
        long gameTime = level.getGameTime();

        // Ensure player stays in the correct team
        PlayerTeam playerTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // This runs every tick, outside the once-per-second block, so the player is put back on
        // the team within one tick of being moved off it.
        if (playerTeam == null || !playerTeam.getName().equals(TEAM_NAME)) {
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        }

        // Team management: every second
        if (gameTime % 20L == 0) {
            // Add hostile monsters to team
            level.getEntitiesOfClass(Monster.class,
                    player.getBoundingBox().inflate(24.0),
                    mob -> {
                        // Provoked and always-hostile mobs are both rejected before the team
                        // lookup, so neither is ever added by this pass.
                        if (PROVOKED_MOBS.contains(mob.getUUID())) return false;
                        if (isAlwaysHostile(mob)) return false;
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        return t == null || !t.getName().equals(TEAM_NAME);
                    })
                    .forEach(mob -> {
                        scoreboard.addPlayerToTeam(mob.getScoreboardName(), team);
                    });

            // Remove monsters beyond 24 blocks
            level.getEntitiesOfClass(Monster.class,
                    player.getBoundingBox().inflate(64.0),
                    mob -> {
                        // A monster stays on the team while any holder in the level is within 24
                        // blocks of it; mobs found in the 24-block box but farther than 24 blocks
                        // by distance, such as at the box corners, are added above and removed
                        // here in the same second.
                        if (level.players().stream().anyMatch(p -> p.distanceTo(mob) <= 24.0
                                && team.getPlayers().contains(p.getScoreboardName()))) return false;
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        return t != null && t.getName().equals(TEAM_NAME);
                    })
                    .forEach(mob -> {
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        if (t != null) {
                            scoreboard.removePlayerFromTeam(mob.getScoreboardName(), t);
                        }
                    });
        }

        // Nudge always-hostile entities with a tiny player-attributed hit: checked every 20 ticks,
        // applying 0.001 HP damage at most once per 60 seconds per entity.
        if (gameTime % 20L == 0) {
            level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(24.0),
                    mob -> mob != player && mob.isAlive() && isAlwaysHostile(mob))
                    .forEach(mob -> {
                        UUID id = mob.getUUID();
                        Long lastNudge = LAST_NUDGE_TICK.get(id);
                        // Example: a villager nudged at tick 1000 is skipped at ticks 1020 through
                        // 2180 and nudged again at 2200, because 2200 - 1000 = 1200 meets the
                        // interval.
                        boolean shouldNudge = lastNudge == null || (gameTime - lastNudge) >= NUDGE_INTERVAL_TICKS;
                        if (shouldNudge) {
                            // The damage source credits the hit to the player, so the entity
                            // records the player as its attacker even though the health lost is
                            // negligible.
                            mob.hurt(level.damageSources().playerAttack(player), 0.001f);
                            // Entities still in range get a fresh stamp every 1200 ticks, so only
                            // those that left every holder's range or died reach the purge age;
                            // for example, a stamp of 1000 is purged at the first check after tick
                            // 3400, which is tick 3420.
                            LAST_NUDGE_TICK.put(id, gameTime);
                        }
                    });
            // Clean up stale entries
            LAST_NUDGE_TICK.entrySet().removeIf(e -> gameTime - e.getValue() > NUDGE_INTERVAL_TICKS * 2);
        }
    }
}
