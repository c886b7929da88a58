/*
 * Gives a short Slow Falling effect while the player is airborne and has fallen more than half a
 * block, and strips the effect when the passive is removed.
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
 * Wind Blessed race passive.
 * Players with this passive get Slow Falling while falling in the air.
 */
public class WindBlessedPassive extends PassiveAbility {

    private static final double FALL_THRESHOLD = 0.5;

    public WindBlessedPassive(Set<String> allowedRaces) {
        super("wind_blessed_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // fallDistance builds up during a fall and resets on landing, and the onGround check stops
        // refreshes once the player lands. Each 10-tick effect ends half a second after the last
        // tick that met both conditions.
        if (player.fallDistance > FALL_THRESHOLD && !player.onGround()) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false, false));
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        player.removeEffect(MobEffects.SLOW_FALLING);
    }
}
