/*
 * Runs the magical abilities through the use path of key R on casters of races that have them. The
 * tests check that attack spells hurt a zombie ahead, that both blinks move the caster the listed
 * distance and land on the floor of a low tunnel, that mana guard splits a hit between health and
 * mana, and that spell learning picks up a spell used nearby but needs tier 2. Each player name is
 * derived from the ability or case, so rows don't share a player.
 */
package de.solvibex.mevo.abilities.magical;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.data;
import static de.solvibex.mevo.AbilityArena.lost;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.spot;
import static de.solvibex.mevo.AbilityArena.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/** The magical abilities, used with key R's path (AbilityHandler.useSelectedAbility) by a player of a race that has them. */
class MagicalAbilitiesTest {

    @ParameterizedTest(name = "{0} ({1}) hurts a zombie {2} blocks ahead")
    @CsvSource({
            "mana_shoot, mevo:human_apprentice, 4, 10",
            "mana_bomb,  mevo:mana_wyrm,        4, 40",
            "mana_drain, mevo:mana_wyrm,        4, 1"})
    void attackSpellHurtsTheTarget(String id, String race, double ahead, int ticks) {
        ServerPlayer player = caster("mage_" + id, race, spot(), 500_100);
        Zombie zombie = mob(EntityType.ZOMBIE, player, ahead);
        use(player, id);
        TestGame.tick(ticks);
        assertTrue(lost(zombie) > 0, "the zombie is hurt");
        zombie.discard();
    }

    @ParameterizedTest(name = "{0} ({1}) moves the caster about {2} blocks ahead")
    @CsvSource({
            "weak_blink, mevo:human_apprentice, 7",
            "blink,      mevo:human_scholar,    14"})
    void blinkTeleportsAhead(String id, String race, double distance) {
        ServerPlayer player = caster("mage_" + id, race, spot(), 500_100);
        double z = player.getZ();
        use(player, id);
        // Only the gain along z is measured, with 0.6 blocks of tolerance around the listed
        // distance.
        assertEquals(distance, player.getZ() - z, 0.6);
    }

    @ParameterizedTest(name = "{0} ({1}) in a two-high tunnel lands on the floor")
    @CsvSource({
            "weak_blink, mevo:human_apprentice",
            "blink,      mevo:human_scholar"})
    void blinkDownInALowTunnelLandsOnTheFloor(String id, String race) {
        int x = spot();
        ServerPlayer player = caster("tun_" + id, race, x, 500_100);
        // A stone roof at y 103 over a 5 by 13 area, from two blocks behind to ten ahead, leaves
        // two air blocks above the floor the caster stands on at 101.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 10; dz++)
                player.level().setBlockAndUpdate(new BlockPos(x + dx, 103, 500_100 + dz), Blocks.STONE.defaultBlockState());
        // Pitch 30 aims the blink down toward the floor.
        player.setXRot(30);
        use(player, id);
        // The caster must end at exactly y 101 in an air block, neither inside the floor nor stuck
        // under the roof.
        assertEquals(101.0, player.getY(), 1e-6);
        assertTrue(player.level().getBlockState(player.blockPosition()).isAir());
    }

    @Test
    void manaGuardTakesTwoThirdsOfAHitFromMana() {
        ServerPlayer player = caster("mage_guard", "mevo:human_apprentice", spot(), 500_100);
        use(player, "mana_guard");
        int mana = data(player).getCurrentMana();
        float health = player.getHealth();
        player.hurt(player.damageSources().generic(), 6f);
        // With the guard on, 34% of the 6-damage hit reaches health (about 2.04), and the other
        // 3.96 is paid as mana at 4.5 per point: 17.82, cut to 17.
        assertEquals(6f * 0.34f, health - player.getHealth(), 0.05f);
        assertEquals((int) (6f * 0.66f * 4.5f), mana - data(player).getCurrentMana());
        TestGame.tick(21);
        use(player, "mana_guard"); // off again
        health = player.getHealth();
        player.hurt(player.damageSources().generic(), 6f);
        // With the guard off, the whole 6 reaches health.
        assertEquals(6f, health - player.getHealth(), 0.05f);
    }

    @Test
    void spellLearnLearnsAnAbilityUsedNearby() {
        ServerPlayer learner = caster("mage_learner", "mevo:grimoire", spot(), 500_100);
        ServerPlayer teacher = caster("mage_teacher", "mevo:human_apprentice", spot(), 500_100);
        // Three blocks along x from the learner at the same height, close enough for the learner
        // to pick up the teacher's cast.
        teacher.teleportTo(learner.getX() + 3, learner.getY(), learner.getZ());
        TestGame.session().output();
        // The learner starts spell_learn before the teacher casts, and four ticks follow for the
        // learning to register.
        use(learner, "spell_learn");
        use(teacher, "weak_blink");
        TestGame.tick(4);
        assertTrue(data(learner).getLearnedAbilities().contains("weak_blink"));
        assertTrue(data(learner).knowsAbility("weak_blink"));
        assertTrue(TestGame.session().output().contains("Learned: Weak Blink!"));
    }

    @Test
    void spellLearnNeedsTierTwo() {
        ServerPlayer player = caster("mage_tier1", "mevo:human_beginner", spot(), 500_100);
        TestGame.session().output();
        use(player, "spell_learn");
        assertTrue(TestGame.session().output().contains("Requires Tier 2 or higher."));
        // Passes unless weak_blink shows up both as known and as learned, so a tier-1 player must
        // not gain the spell.
        assertFalse(data(player).knowsAbility("weak_blink") && data(player).getLearnedAbilities().contains("weak_blink"));
    }
}
