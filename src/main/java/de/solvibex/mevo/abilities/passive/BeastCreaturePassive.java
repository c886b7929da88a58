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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Beast passive — minimal effects:
 *
 * <ul>
 *   <li>Monsters within 24 blocks are added to the "mevo_beast_team" scoreboard team,
 *       which makes the player friendly with them (vanilla game code will not target
 *       teammates).  Monsters listed in {@link #PROVOKED_MOBS} are excluded.</li>
 *   <li>Team monsters farther than 24 blocks (within a 64-block search box) are
 *       removed from the team again.</li>
 * </ul>
 *
 * NPCs cannot use this passive.
 */
public class BeastCreaturePassive extends PassiveAbility {

    public static final String TEAM_NAME = "mevo_beast_team";

    /**
     * Monsters that must not be added to the beast team.
     * Cleared when the passive is removed.
     */
    public static final Set<UUID> PROVOKED_MOBS =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    public BeastCreaturePassive(Set<String> allowedRaces) {
        super("beast_creature_passive", allowedRaces);
        this.canBeUsedByNPC = false; // NPCs cannot use the beast passive
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public static PlayerTeam getOrCreateTeam(ServerPlayer player) {
        ServerScoreboard sb = player.getServer().getScoreboard();
        PlayerTeam team = sb.getPlayerTeam(TEAM_NAME);
        // Display, friendly-fire, name-tag and collision settings are applied only when the team
        // is first created. An existing team under this name keeps whatever settings it has.
        if (team == null) {
            team = sb.addPlayerTeam(TEAM_NAME);
            team.setDisplayName(Component.literal("Beast Aura"));
            // Friendly fire stays on so the player and team monsters can still damage each other.
            team.setAllowFriendlyFire(true);
            team.setNameTagVisibility(Team.Visibility.NEVER);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        return team;
    }

    // ── PassiveAbility overrides ───────────────────────────────────────────────

    @Override
    public void onGained(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        PlayerTeam team = getOrCreateTeam(sp);
        sp.getServer().getScoreboard().addPlayerToTeam(sp.getScoreboardName(), team);
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        ServerScoreboard sb = sp.getServer().getScoreboard();
        // Remove player
        PlayerTeam current = sb.getPlayersTeam(sp.getScoreboardName());
        // Only the beast team is left. A player on some other team is not touched.
        if (current != null && current.getName().equals(TEAM_NAME)) {
            sb.removePlayerFromTeam(sp.getScoreboardName(), current);
        }
        // Remove all nearby team monsters
        level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(64), e -> true)
             .forEach(mob -> {
                 // Only monsters within 64 blocks of this player are dropped. Team monsters
                 // farther away stay on the team.
                 PlayerTeam t = sb.getPlayersTeam(mob.getScoreboardName());
                 if (t != null && t.getName().equals(TEAM_NAME))
                     sb.removePlayerFromTeam(mob.getScoreboardName(), t);
             });
        // PROVOKED_MOBS is static and shared, so this clears the exclusions for every beast
        // player, not just this one.
        PROVOKED_MOBS.clear();
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        ServerScoreboard sb  = player.getServer().getScoreboard();
        PlayerTeam       team = getOrCreateTeam(player);
        // Every beast player's sweep runs on the same game-time tick, once per 20 ticks.
        long             gt  = level.getGameTime();

        // Ensure player is on team every tick (cheap check)
        PlayerTeam pt = sb.getPlayersTeam(player.getScoreboardName());
        // Re-adding every tick pulls the player back from any other team they were put on while
        // the passive is active.
        if (pt == null || !pt.getName().equals(TEAM_NAME))
            sb.addPlayerToTeam(player.getScoreboardName(), team);

        // ── Once per second: add monsters in 24 blocks ────────────────────────
        if (gt % 20L != 0L) return;

        // Add monsters within 24 blocks to beast team, skipping provoked ones
        level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(24),
                    m -> {
                        if (PROVOKED_MOBS.contains(m.getUUID())) return false;
                        PlayerTeam t = sb.getPlayersTeam(m.getScoreboardName());
                        // Monsters already on the beast team are skipped. Monsters on any other
                        // team are moved into it.
                        return t == null || !t.getName().equals(TEAM_NAME);
                    })
             .forEach(m -> sb.addPlayerToTeam(m.getScoreboardName(), team));

        // Remove beast monsters that are now more than 24 blocks away
        level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(64),
                    m -> {
                        // A monster stays if any beast-team player is within 24 blocks, so one
                        // player's sweep does not drop monsters another player keeps.
                        if (level.players().stream().anyMatch(p -> p.distanceTo(m) <= 24
                                && team.getPlayers().contains(p.getScoreboardName()))) return false;
                        PlayerTeam t = sb.getPlayersTeam(m.getScoreboardName());
                        return t != null && t.getName().equals(TEAM_NAME);
                    })
             .forEach(m -> {
                 PlayerTeam t = sb.getPlayersTeam(m.getScoreboardName());
                 if (t != null) sb.removePlayerFromTeam(m.getScoreboardName(), t);
             });
    }
}
