/*
 * On every 10th game tick, deals half a point of drowning damage to a player who is in or under
 * water, or who stands in rain at a block that can see the sky.
 */
package de.solvibex.mevo.abilities.passive.weaknesses;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nimmt Schaden wenn nass (Regen unter freiem Himmel oder im Wasser).
 * Pro 10 Ticks 0.5 Schaden.
 */
public class WaterWeaknessPassive extends PassiveAbility {

    private static final int DAMAGE_INTERVAL = 10;
    private static final float DAMAGE_AMOUNT = 0.5F;

    public WaterWeaknessPassive(Set<String> allowedRaces) {
        super("water_weakness_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        if (level.getGameTime() % DAMAGE_INTERVAL != 0L) return;

        // Rain only counts under open sky, so standing under a roof while it rains deals nothing.
        boolean isWet = player.isInWater()
                || player.isUnderWater()
                || (level.isRaining() && level.canSeeSky(player.blockPosition()));

        if (isWet) {
            player.hurt(level.damageSources().drown(), DAMAGE_AMOUNT);
        }
    }
}
