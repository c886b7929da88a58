/*
 * Checks that the creature passives put the player and a nearby zombie on one scoreboard team, and
 * that a hit from the player takes the zombie out again. Each test makes a player at farSpot(),
 * spawns a mob a few blocks away with mob(type, player, distance) and waits 21 ticks before
 * reading team names. The static team helper reads those names from the running server's
 * scoreboard. Every test discards its mob at the end so it does not carry into later tests that
 * share the game session.
 */
package de.solvibex.mevo.abilities.passive;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.farSpot;
import static de.solvibex.mevo.AbilityArena.lost;
import static de.solvibex.mevo.AbilityArena.mob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The creature passives' mob teams: monsters near the player join its team (and leave it once the player attacks them). */
class CreaturePassivesTest {

    /**
     * Looks the entity up on the server scoreboard by its scoreboard name and returns null when it
     * is on no team, which is what the assertNull checks test for.
     */
    private static String team(LivingEntity entity) {
        PlayerTeam team = TestGame.session().getServer().getScoreboard().getPlayersTeam(entity.getScoreboardName());
        return team == null ? null : team.getName();
    }

    /**
     * Each row gives the passive id, the race the player gets and the team both player and zombie
     * are expected to share. The {0}, {1} and {2} placeholders put these into the test's display
     * name.
     */
    @ParameterizedTest(name = "{0} ({1}): a zombie near joins {2}, attacked it leaves")
    @CsvSource({
            "monster_creature_passive, mevo:wisp,           mevo_monster_team",
            "beast_creature_passive,   mevo:bee,            mevo_beast_team",
            "neutral_aura_passive,     mevo:human_beginner, mevo_monster_team"}) // neutral aura is granted (avatars)
    void nearbyMonstersJoinTheTeamUntilProvoked(String passive, String race, String teamName) {
        // The player name is built from the passive id so that each row gets its own player.
        ServerPlayer player = caster("creatureAlly_" + passive, race, farSpot(), 500_400);
        AbilityHandler.grantAbility(player, passive);
        Zombie zombie = mob(EntityType.ZOMBIE, player, 5);
        // 21 ticks pass before the checks, long enough that the assertions expect the team to be
        // formed by then.
        TestGame.tick(21);
        assertEquals(teamName, team(player));
        assertEquals(teamName, team(zombie), "the zombie is an ally");
        // A single 1-damage player attack is the provocation, and removal is checked at once, with
        // no tick in between.
        zombie.hurt(player.damageSources().playerAttack(player), 1f);
        assertNull(team(zombie), "provoked: out of the team");
        // Another 21 ticks show that the periodic team assignment does not pull the provoked
        // zombie back in.
        TestGame.tick(21);
        assertNull(team(zombie), "and it stays out");
        // Only the beast row checks that the provoked monster targets its attacker.
        if (passive.startsWith("beast")) assertEquals(player, zombie.getTarget(), "a provoked beast-team monster targets its attacker");
        zombie.discard();
    }

    @Test
    void mediumKeepsTheUndeadNeutral() {
        // No passive is granted here, so whatever the medium race brings puts the zombie on the
        // undead team.
        ServerPlayer player = caster("creatureAlly_medium", "mevo:human_medium", farSpot(), 500_400);
        Zombie zombie = mob(EntityType.ZOMBIE, player, 5);
        TestGame.tick(21);
        assertEquals("mevo_undead_team", team(zombie));
        zombie.discard();
    }

    @Test
    void alwaysHostileMobsStayOutAndAreNudged() {
        ServerPlayer player = caster("creatureAlly_hostile", "mevo:wisp", farSpot(), 500_400);
        Pillager pillager = mob(EntityType.PILLAGER, player, 5);
        TestGame.tick(21);
        // A pillager is never added to the team, and lost(...) > 0 asserts that it has taken
        // damage from the player within those ticks.
        assertNull(team(pillager));
        assertTrue(lost(pillager) > 0, "nudged by the player so that it attacks");
        pillager.discard();
    }

    @Test
    void losingThePassiveDissolvesTheTeam() {
        ServerPlayer player = caster("creatureAlly_lose", "mevo:wisp", farSpot(), 500_400);
        Zombie zombie = mob(EntityType.ZOMBIE, player, 5);
        TestGame.tick(21);
        // Removing the passive must clear both teams at once, since no tick runs before the
        // checks.
        AbilityHandler.removeAbility(player, "monster_creature_passive");
        assertNull(team(player));
        assertNull(team(zombie));
        zombie.discard();
    }
}
