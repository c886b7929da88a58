package de.solvibex.mevo.abilities.common;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.data;
import static de.solvibex.mevo.AbilityArena.spot;
import static de.solvibex.mevo.AbilityArena.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Meditate (every base race has it): a toggle that blinds and holds the player still while mana flows back faster. */
class MeditateTest {

    @Test
    void meditatingRegainsManaAndHoldsStillUntilToggledOff() {
        ServerPlayer player = caster("meditator", "mevo:human_apprentice", spot(), 500_700);
        data(player).setCurrentMana(0);
        use(player, "meditate");
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        player.setDeltaMovement(0.5, 0.42, 0.5); // walking and jumping
        TestGame.tick(20);
        assertEquals(0, player.getDeltaMovement().horizontalDistance(), 1e-9, "held still");
        int regained = data(player).getCurrentMana();
        assertTrue(regained >= 2 * 2 + 2, "2 mana every 10 ticks on top of the race's regen: " + regained);
        use(player, "meditate");
        assertFalse(player.hasEffect(MobEffects.BLINDNESS), "toggled off");
    }
}
