/*
 * Tests the per-tick work on players built by AbilityUseTest.caster: race mana regeneration,
 * toggle upkeep that forces a toggle off when mana runs dry, and a passive whose tick, removal and
 * grant switch void immunity on and off. Damage is applied with the invulnerability timer cleared,
 * so each hit counts.
 */
package de.solvibex.mevo.abilities.core;

import static de.solvibex.mevo.abilities.core.AbilityUseTest.caster;
import static de.solvibex.mevo.abilities.core.AbilityUseTest.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

/** PassiveAbilityHandler's per-tick work: mana regeneration, toggle upkeep and onTick, passive ticks. */
class TogglePassiveTest {

    @Test
    void manaRegeneratesByTheRacesRate() {
        ServerPlayer p = caster("regenUser", 4480, "sting");
        data(p).setCurrentMana(50);
        // 40 ticks hold two regen pulses: 50 + 2 + 2 = 54.
        TestGame.tick(40);   // human_apprentice: +2 every 20 ticks
        assertEquals(54, data(p).getCurrentMana());
    }

    @Test
    void toggleIsChargedEachTickAndTurnedOffWhenManaRunsOut() {
        ServerPlayer p = caster("toggleUser", 4500, "undead_disguise");   // 10 to enable, 1 per tick
        // 14 leaves 4 after the 10 to enable; at 1 per tick even that plus one +2 regen pulse (6)
        // is used up within the 8 ticks below.
        data(p).setCurrentMana(14);
        AbilityHandler.useSelectedAbility(p);
        assertEquals(4, data(p).getCurrentMana());
        assertTrue(p.getData(AttachmentRegistry.TOGGLE_STATE.get()).isActive("undead_disguise"));
        // Draining the output here means the fade message can only come from the ticks that
        // follow.
        TestGame.session().output();

        TestGame.tick(8);

        assertFalse(p.getData(AttachmentRegistry.TOGGLE_STATE.get()).isActive("undead_disguise"), "forced off");
        assertTrue(TestGame.session().output().contains("Disguise faded..."), "onDisabled ran");
    }

    @Test
    void passiveTicksAndItsGainedAndRemovedHooksRun() {
        ServerPlayer p = caster("passiveUser", 4520, "sting");
        DamageSource voidDamage = p.level().damageSources().fellOutOfWorld();

        // Because onGained is skipped, the immunity seen after the tick can only come from
        // onPassiveTick.
        data(p).addKnownAbility("wanderer_passive");   // known, but onGained not called
        TestGame.tick(1);                               // onPassiveTick
        // Zeroing the timer before each hit stops the invulnerability window of a previous hit
        // from swallowing the damage.
        p.invulnerableTime = 0;
        p.hurt(voidDamage, 2);
        assertEquals(p.getMaxHealth(), p.getHealth(), "wanderer ignores the void after its passive tick");

        AbilityHandler.removeAbility(p, "wanderer_passive");
        p.invulnerableTime = 0;
        p.hurt(voidDamage, 2);
        // The 0.01 tolerance covers float health; a drop of exactly 2 shows the void damage went
        // through.
        assertEquals(p.getMaxHealth() - 2, p.getHealth(), 0.01, "onRemoved ended the immunity");

        // grantAbility calls onGained, so health staying at max - 2 after the hit shows immunity
        // returned without waiting a tick.
        AbilityHandler.grantAbility(p, "wanderer_passive");
        p.invulnerableTime = 0;
        p.hurt(voidDamage, 2);
        assertEquals(p.getMaxHealth() - 2, p.getHealth(), 0.01, "onGained restored it at once");
        // Removing the passive and restoring health leave the player as the other tests expect.
        AbilityHandler.removeAbility(p, "wanderer_passive");
        p.setHealth(p.getMaxHealth());
    }
}
