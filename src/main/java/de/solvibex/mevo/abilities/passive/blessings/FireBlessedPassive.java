package de.solvibex.mevo.abilities.passive.blessings;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Fire Blessed race passive.
 * Players with this passive have permanent Fire Resistance and are
 * extinguished every tick unless a fire ability has bypassed that
 * immunity via {@link FireBypassTracker}.
 */
public class FireBlessedPassive extends PassiveAbility {

    public FireBlessedPassive(Set<String> allowedRaces) {
        super("fire_blessed_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        applyResistance(player);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // The bypass is checked before tick() decrements it. A fresh 40-tick mark therefore keeps
        // the player bypassed for exactly 40 passive ticks.
        boolean bypassed = FireBypassTracker.isBypassed(player, getTier(player));
        if (bypassed) {
            // Fire Resistance is removed so the fire can actually deal damage during the bypass.
            player.removeEffect(MobEffects.FIRE_RESISTANCE);
        } else {
            // Resistance returns on the first tick after the bypass ends.
            applyResistance(player);
        }
        // Extinguish the player unless the fire immunity is currently bypassed
        if (player.isOnFire() && !bypassed) {
            player.clearFire();
        }
        // Count down the bypass window
        FireBypassTracker.tick(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        player.removeEffect(MobEffects.FIRE_RESISTANCE);
    }

    private static void applyResistance(Player player) {
        // Hidden 60-tick effect, refreshed every tick.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 60, 0, false, false, false));
    }

    private static int getTier(Player player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
    }
}
