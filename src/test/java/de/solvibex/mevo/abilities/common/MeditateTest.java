/*
 * Tests the meditate toggle through a direct use and through the client key path. The first test
 * empties the caster's mana, pushes the player, and after 20 ticks checks that horizontal motion
 * was zeroed, that mana rose, and that a second use removes blindness. The second test borrows the
 * session's own player, lines up the game time, and reads the mana figure on the HUD.
 */
package de.solvibex.mevo.abilities.common;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.data;
import static de.solvibex.mevo.AbilityArena.spot;
import static de.solvibex.mevo.AbilityArena.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.AbilityArena;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Meditate (every base race has it): a toggle that blinds and holds the player still while mana flows back faster. */
class MeditateTest {

    @Test
    void meditatingRegainsManaAndHoldsStillUntilToggledOff() {
        ServerPlayer player = caster("meditator", "mevo:human_apprentice", spot(), 500_700);
        // Starting from zero makes every point counted afterwards regained mana.
        data(player).setCurrentMana(0);
        use(player, "meditate");
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        player.setDeltaMovement(0.5, 0.42, 0.5); // walking and jumping
        TestGame.tick(20);
        assertEquals(0, player.getDeltaMovement().horizontalDistance(), 1e-9, "held still");
        int regained = data(player).getCurrentMana();
        // Within 20 ticks the two 10-tick meditation pulses of 2 each and one race regen pulse of
        // 2 add up to 4 + 2 = 6, the lower bound.
        assertTrue(regained >= 2 * 2 + 2, "2 mana every 10 ticks on top of the race's regen: " + regained);
        use(player, "meditate");
        assertFalse(player.hasEffect(MobEffects.BLINDNESS), "toggled off");
    }

    @Test
    void hudShowsThePoolMeditationFills() {
        Runnable giveBack = AbilityArena.borrowDev();
        try {
            ServerPlayer dev = caster("Dev", "mevo:zombie", spot(), 500_700);
            AbilityHandler.assignAbilityToSlot(dev, "meditate", 0);
            data(dev).setSelectedSlot(0);
            while (TestGame.overworld().getGameTime() % 20 != 2) TestGame.tick(1); // Meditate fills the pool at a game time ...10, when the race's regen (every 20) sends nothing
            // 73 is two short of the 75 shown as the cap, so one 2-mana meditation pulse fills the
            // pool exactly.
            data(dev).setCurrentMana(73);
            TestGame.run("key key.mevo.use_ability", "tick 20");
            String hud = TestGame.run("hud");
            assertTrue(hud.contains("75/75"), hud);
        } finally {
            // Runs in finally so whatever borrowDev changed is put back even when an assertion
            // fails.
            giveBack.run();
        }
    }
}
