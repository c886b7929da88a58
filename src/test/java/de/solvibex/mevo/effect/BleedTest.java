/*
 * Tests BleedHelper on zombies. bleeding() puts a named caster at a test spot, spawns a zombie
 * near it, sets the zombie's health and only then applies the bleed, so each test starts from a
 * chosen health.
 */
package de.solvibex.mevo.effect;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.spot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** Bleed: 1 damage every 75 ticks, never the last point of health; healing to full or regeneration stops it. */
class BleedTest {

    private Zombie bleeding(String name, float health) {
        ServerPlayer player = caster(name, "mevo:human_beginner", spot(), 500_600);
        Zombie zombie = mob(EntityType.ZOMBIE, player, 3);
        zombie.setHealth(health);
        BleedHelper.apply(zombie);
        return zombie;
    }

    @Test
    void bleedHurtsButNeverKills() {
        Zombie zombie = bleeding("bleedSpot_kill", 3f);
        TestGame.tick(75);
        assertEquals(2f, zombie.getHealth(), 0.01f, "one point per 75 ticks");
        // From 3 health the first interval gave 2, a second gives 1, and the remaining intervals
        // in these 300 ticks leave it at 1, since bleed never takes the last point.
        TestGame.tick(300);
        assertTrue(zombie.isAlive());
        assertEquals(1f, zombie.getHealth(), 0.01f, "stops at one point");
        assertTrue(BleedHelper.hasBled(zombie));
        zombie.discard();
    }

    @Test
    void regenerationOrAFullHealStopsTheBleed() {
        Zombie regenerating = bleeding("bleedSpot_regen", 10f);
        regenerating.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        // Checked right after adding regeneration, without a tick, so the effect must stop the
        // bleed at once.
        assertFalse(BleedHelper.hasBled(regenerating));
        Zombie healed = bleeding("bleedSpot_heal", 10f);
        // Healing by the full max health from 10 brings the zombie to full, which must end the
        // bleed.
        healed.heal(healed.getMaxHealth());
        assertFalse(BleedHelper.hasBled(healed));
        regenerating.discard();
        healed.discard();
    }
}
