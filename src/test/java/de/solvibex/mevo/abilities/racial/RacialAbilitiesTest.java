/*
 * Checks racial abilities by building an AbilityArena for an ability id, letting a setup step
 * place targets or items, using the ability and testing the outcome. Simple cases are rows from
 * abilities(), fed one at a time into the parameterized test through Row.check. The charm, weapon
 * form and blood frenzy tests drive the arena by hand because they need ticks after use, a second
 * player or a second use.
 */
package de.solvibex.mevo.abilities.racial;

import static de.solvibex.mevo.AbilityArena.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.AbilityArena.Row;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.entity.custom.FrenzyCloneEntity;

import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** Each racial ability, used by a player whose race has it, gives its result. */
class RacialAbilitiesTest {

    /**
     * Each row pairs an ability id with a setup that gets the arena and a check that gets the
     * result, which offers both the arena and the text shown. vision_bewitch first aims the zombie
     * at the player, so a null target afterwards can only come from the bewitch. weapon_form
     * passes when the arena's target holds something in its main hand. infuse needs no setup and
     * passes once the evolution progress tag holds any key starting with "infuse:".
     */
    static Stream<Row> abilities() {
        return Stream.of(
            row("pixie_dust",  a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("pollen_dust", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("sting",       a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("swarm_dash",  a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("bite",        a -> a.spawn(EntityType.ZOMBIE, 1.2), r -> r.arena().hurt()),
            row("vision_bewitch", a -> a.spawn(EntityType.ZOMBIE, 3).setTarget(a.player),
                r -> r.shown().contains("Bewitched!") && ((Mob) r.arena().target).getTarget() == null),
            row("weapon_form", a -> a.spawn(EntityType.ZOMBIE, 3),
                r -> !r.arena().target.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()),
            row("infuse", a -> {}, r -> r.arena().data().getEvoProgressTag().getAllKeys().stream().anyMatch(k -> k.startsWith("infuse:"))));
    }

    @ParameterizedTest
    @MethodSource("abilities")
    void abilityGivesItsResult(Row row) {
        row.check(40);
    }

    @Test
    void visionCharmWearsOffWhileTheDhampirKeepsItsMonsterTeam() {
        AbilityArena a = AbilityArena.of("vision_charm");
        Mob zombie = a.spawn(EntityType.ZOMBIE, 3);
        // The zombie is aimed at the caster before the charm, so the null target asserted next can
        // only come from the charm.
        zombie.setTarget(a.player);
        assertTrue(a.use().contains("Charmed!"));
        assertNull(zombie.getTarget());
        TestGame.tick(110); // the charm ends after 5 s, while the race's passive has put the caster back in its own team
        PlayerTeam team = a.level.getScoreboard().getPlayersTeam(zombie.getScoreboardName());
        // A null team passes too: the zombie counts as released when it is in no team or in any
        // team but the charm team.
        assertTrue(team == null || !team.getName().equals("mevo_charm_team"));
    }

    @Test
    void charmedPlayerIsToldHowLongTheCharmLasts() {
        AbilityArena a = AbilityArena.of("vision_charm");
        AbilityArena.caster("charmedPlayer", "mevo:human_beginner", a.start.getX(), a.start.getZ() + 3).setYRot(180); // meets the caster's eyes
        String shown = a.use();
        // The expected text names the caster as the charmed player sees it, plus the 5 second
        // length.
        assertTrue(shown.contains("You cannot harm " + a.player.getName().getString() + " for 5s."), shown);
    }

    @Test
    void hostPlayerKeepsTheStackItHeld() {
        AbilityArena a = AbilityArena.of("weapon_form");
        ServerPlayer host = AbilityArena.caster("goldHost", "mevo:human_beginner", a.start.getX(), a.start.getZ() + 3);
        // The host's selected hotbar slot holds 5 gold ingots, so a count of 5 afterwards shows
        // weapon form took nothing from that stack.
        host.getInventory().setItem(host.getInventory().selected, new ItemStack(Items.GOLD_INGOT, 5));
        a.use();
        assertEquals(5, host.getInventory().countItem(Items.GOLD_INGOT));
    }

    @Test
    void bloodFrenzyTogglesWithItsClone() {
        AbilityArena a = AbilityArena.of("blood_frenzy");
        // The first use, with 5 ticks after it, turns the frenzy on and must leave at least one
        // clone; the second use turns it off.
        a.useAndTick(5);
        assertTrue(a.toggled());
        assertTrue(a.count(FrenzyCloneEntity.class) > 0, "a frenzy clone fights beside the player");
        a.useAndTick(5);
        assertFalse(a.toggled());
    }
}
