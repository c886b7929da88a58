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
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Passive ability that makes monsters neutral towards the player.
 *
 * While this ability is active:
 *   - The player is kept on a dedicated scoreboard team "mevo_monster_team".
 *   - Unprovoked monsters within range are also placed on this team so they
 *     are allied with the player; monsters further away are removed again.
 *   - Any monster the player hits is added to {@link #PROVOKED_MOBS} and is
 *     no longer put on the team.
 *   - Always-hostile mobs (iron golems, villagers, traders, human NPCs) nearby
 *     receive a negligible player-attributed hit once per interval.
 *
 * When the ability is removed (onRemoved), the team memberships and tracking data are cleaned up.
 */
public class NeutralAuraPassive extends PassiveAbility {

    /**
     * Shared by every player holding this ability; the event handler matches teams by this exact
     * name.
     */
    public static final String TEAM_NAME = "mevo_monster_team";

    /**
     * UUIDs of monsters that were hit by a player holding this ability and should
     * keep hunting them.  Populated by {@link de.solvibex.mevo.events.NeutralAuraEventHandler}.
     */
    public static final Set<UUID> PROVOKED_MOBS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Matched with isInstance, so subclasses of these types count as always-hostile too.
     */
    private static final List<Class<? extends LivingEntity>> ALWAYS_HOSTILE = List.of(
            IronGolem.class,
            Villager.class,
            WanderingTrader.class,
            HumanNPCEntity.class
    );

    /**
     * Tracks the last game-tick at which a "nudge" was sent to always-hostile mobs
     * that are within range, so the nudge fires only once per configured interval.
     */
    private static final Map<UUID, Long> LAST_NUDGE_TICK =
            Collections.synchronizedMap(new LinkedHashMap<>());

    /** One minute (20 ticks/s x 60 s). */
    private static final long NUDGE_INTERVAL_TICKS = 20L * 60L;

    public NeutralAuraPassive(Set<String> allowedRaces) {
        super("neutral_aura_passive", allowedRaces);
        // The hooks below act only for a ServerPlayer.
        this.canBeUsedByNPC = false;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** Returns (creating if needed) the shared scoreboard team used by this ability. */
    public static PlayerTeam getOrCreateTeam(ServerPlayer player) {
        // The team is server-wide and created lazily. The settings below apply only on creation,
        // so a team that already has this name keeps its own settings.
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setDisplayName(Component.literal("Monster Aura"));
            team.setAllowFriendlyFire(true);           // team members can still damage each other
            team.setNameTagVisibility(Team.Visibility.NEVER);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        return team;
    }
    private static boolean isAlwaysHostile(LivingEntity entity) {
        for (Class<? extends LivingEntity> cls : ALWAYS_HOSTILE) {
            if (cls.isInstance(entity)) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // PassiveAbility overrides
    // -------------------------------------------------------------------------

    @Override
    public void onGained(Player player, ServerLevel level) {
        // Only a server player can be put on a scoreboard team here.
        if (!(player instanceof ServerPlayer sp)) return;
        PlayerTeam team = getOrCreateTeam(sp);
        sp.getServer().getScoreboard().addPlayerToTeam(sp.getScoreboardName(), team);
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        ServerScoreboard scoreboard = sp.getServer().getScoreboard();

        // Remove player from team
        PlayerTeam current = scoreboard.getPlayersTeam(sp.getScoreboardName());
        // A player who has since joined another team stays there.
        if (current != null && current.getName().equals(TEAM_NAME)) {
            scoreboard.removePlayerFromTeam(sp.getScoreboardName(), current);
        }

        // Release all creatures that were added to the team
        level.getEntitiesOfClass(Monster.class,
                player.getBoundingBox().inflate(64),
                e -> true
        ).forEach(mob -> {
            // Only monsters within 64 blocks of this player are released. Farther members stay on
            // the team until some aura refresh removes them.
            PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
            if (t != null && t.getName().equals(TEAM_NAME)) {
                scoreboard.removePlayerFromTeam(mob.getScoreboardName(), t);
            }
        });

        // Both collections are static, so this clears provocations and nudge records made by every
        // player, not just this one.
        PROVOKED_MOBS.clear();
        LAST_NUDGE_TICK.clear();
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = getOrCreateTeam(player);
        // Refresh and nudge both run only when game time is a multiple of 20, so all aura holders
        // refresh on the same tick.
        long gameTime = level.getGameTime();

        // Always keep the player on the team
        PlayerTeam playerTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // Checked every tick, so the player is pulled back from any other team at once.
        if (playerTeam == null || !playerTeam.getName().equals(TEAM_NAME)) {
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        }

        // Every second (20 ticks) refresh aura
        if (gameTime % 20 == 0) {
            // Add nearby unprovoked monsters to team so they don't target the player
            level.getEntitiesOfClass(Monster.class,
                    player.getBoundingBox().inflate(24),
                    mob -> {
                        // A provoked mob is never re-added while its UUID stays in the set, which
                        // is only cleared in onRemoved.
                        if (PROVOKED_MOBS.contains(mob.getUUID())) return false;
                        // Keeps any always-hostile type that is also a Monster off the team.
                        if (isAlwaysHostile(mob)) return false;
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        // Skips current members so they are not re-added every refresh.
                        return t == null || !t.getName().equals(TEAM_NAME);
                    }
            ).forEach(mob -> scoreboard.addPlayerToTeam(mob.getScoreboardName(), team));

            // Remove far-away mobs from the team (cleanup)
            level.getEntitiesOfClass(Monster.class,
                    player.getBoundingBox().inflate(64),
                    mob -> {
                        // The team is shared, so a mob stays if any team player is within 24
                        // blocks. Mobs between 24 and 64 blocks away are released; mobs beyond 64
                        // are not scanned.
                        if (level.players().stream().anyMatch(p -> p.distanceTo(mob) <= 24
                                && team.getPlayers().contains(p.getScoreboardName()))) return false;
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        return t != null && t.getName().equals(TEAM_NAME);
                    }
            ).forEach(mob -> {
                PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                if (t != null) scoreboard.removePlayerFromTeam(mob.getScoreboardName(), t);
            });
        }

        // Nearby always-hostile mobs get a negligible player-attributed "nudge" hit, at most once per interval
        if (gameTime % 20 == 0) {
            level.getEntitiesOfClass(LivingEntity.class,
                            player.getBoundingBox().inflate(24),
                            mob -> mob != player && mob.isAlive() && isAlwaysHostile(mob))
                    .forEach(mob -> {
                        UUID id = mob.getUUID();
                        Long lastNudge = LAST_NUDGE_TICK.get(id);
                        // A mob seen for the first time is nudged at once. Checks fall on
                        // multiples of 20 and the interval is 1200, so a mob nudged at tick 2400
                        // is next nudged at tick 3600.
                        boolean shouldNudge = lastNudge == null
                                || (gameTime - lastNudge) >= NUDGE_INTERVAL_TICKS;
                        if (!shouldNudge) {
                            return;
                        }

                        // The damage source names the player as attacker. The amount is
                        // negligible.
                        mob.hurt(level.damageSources().playerAttack(player), 0.001f);
                        LAST_NUDGE_TICK.put(id, gameTime);
                    });

            // Maintenance: remove stale nudge entries for long-gone/unloaded entities.
            LAST_NUDGE_TICK.entrySet().removeIf(e -> gameTime - e.getValue() > NUDGE_INTERVAL_TICKS * 2);
        }
    }
}
