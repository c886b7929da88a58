/*
 * Grants Water Breathing by adding a hidden effect on gain and again on every passive tick, and
 * removes that effect when the passive is lost.
 */
package de.solvibex.mevo.abilities.passive.blessings;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Water Blessed race passive.
 * Players with this passive have permanent Water Breathing.
 */
public class WaterBlessedPassive extends PassiveAbility {

    public WaterBlessedPassive(Set<String> allowedRaces) {
        super("water_blessed_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        applyBreathing(player);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        applyBreathing(player);
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        player.removeEffect(MobEffects.WATER_BREATHING);
    }

    private static void applyBreathing(Player player) {
        // The 60-tick (3 s) duration outlasts the gap between refreshes, so the effect does not
        // lapse while onPassiveTick keeps running. Amplifier 0 is level I. The ambient, particle
        // and icon flags are all false, so nothing shows on screen.
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, false, false, false));
    }
}
