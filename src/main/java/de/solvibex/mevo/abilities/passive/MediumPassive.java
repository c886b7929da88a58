/*
 * Keeps every player who has this passive on one shared scoreboard team and pulls nearby undead
 * mobs onto the same team, which vanilla treats as allied. onGained creates the team if needed and
 * joins the player. onPassiveTick puts the player back on the team on every tick. Once per second
 * it also adds undead near the player and drops those that no team member is still near. onRemoved
 * takes the player and the undead around them off the team and clears the shared provoked set.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

public class MediumPassive extends PassiveAbility {

    /**
     * Every holder and every captured undead mob share this one team, and each membership check
     * compares team names against this constant.
     */
    public static final String TEAM_NAME = "mevo_undead_team";
    /**
     * Undead whose UUID is in this set are never added by the tick; the set is shared across all
     * holders and emptied whenever any holder loses the passive.
     */
    public static final Set<UUID> PROVOKED_MOBS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public MediumPassive(Set<String> allowedRaces) {
        super("medium_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    /**
     * Looks the team up by name and applies its settings only when creating it, so an existing
     * team keeps whatever settings it already has; friendly fire stays on, name tags are hidden
     * and members don't push one another.
     */
    public static PlayerTeam getOrCreateTeam(ServerPlayer player) {
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setDisplayName(Component.literal("Undead Neutral"));
            team.setAllowFriendlyFire(true);
            team.setNameTagVisibility(Team.Visibility.NEVER);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        return team;
    }

    /**
     * An entity counts as undead only if its type carries the vanilla undead entity-type tag, so a
     * modded mob qualifies only when tagged.
     */
    private static boolean isUndead(LivingEntity entity) {
        return entity.getType().is(EntityTypeTags.UNDEAD);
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
            // elsewhere is left untouched.
            if (current != null && current.getName().equals(TEAM_NAME)) {
                scoreboard.removePlayerFromTeam(sp.getScoreboardName(), current);
            }
            // Only undead within 64 blocks of this player are taken off the team; afterwards the
            // provoked set is cleared for every holder, not just this one.
            level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(64.0),
                    e -> isUndead(e))
                    .forEach(mob -> {
                        PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                        if (t != null && t.getName().equals(TEAM_NAME)) {
                            scoreboard.removePlayerFromTeam(mob.getScoreboardName(), t);
                        }
                    });
            PROVOKED_MOBS.clear();
        }
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ServerScoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = getOrCreateTeam(player);
        long gameTime = level.getGameTime();

        // Ensure player stays in correct team
        PlayerTeam playerTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // This runs every tick, before the once-per-second gate, so a player moved off the team by
        // any other means is put back on it by the next tick.
        if (playerTeam == null || !playerTeam.getName().equals(TEAM_NAME)) {
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
        }

        // Mob membership is refreshed only once per second, when game time is a multiple of 20
        // ticks.
        if (gameTime % 20L != 0) return;

        // Add hostile undead to team - exclude provoked mobs
        level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(24.0),
                mob -> {
                    // The search box grows the player's bounding box by 24 blocks on each axis, so
                    // its corners reach past 24 blocks of distance; a mob found there is added
                    // here and then taken off again by the distance check in the next pass.
                    if (!isUndead(mob)) return false;
                    if (PROVOKED_MOBS.contains(mob.getUUID())) return false;
                    PlayerTeam t = scoreboard.getPlayersTeam(mob.getScoreboardName());
                    return t == null || !t.getName().equals(TEAM_NAME);
                })
                .forEach(mob -> scoreboard.addPlayerToTeam(mob.getScoreboardName(), team));

        // Remove undead beyond 24 blocks
        level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(64.0),
                mob -> {
                    if (!isUndead(mob)) return false;
                    // A mob stays on the team while any team-member player in the level is within
                    // 24 blocks of it, not only this player; for example, a zombie 30 blocks from
                    // this player but 10 from another holder keeps its membership.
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
}
