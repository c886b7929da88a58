/*
 * Gives weakness to a player who is below the level's sea level and has no sky view at their block
 * position, and removes it when either condition fails or when the ability is removed.
 */
package de.solvibex.mevo.abilities.passive.weaknesses;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Solange der Spieler unter dem Meeresspiegel ist und den Himmel nicht sehen kann,
 * bekommt er Schwäche (Weakness). Sonst wird der Effekt entfernt.
 */
public class EarthWeaknessPassive extends PassiveAbility {

    public EarthWeaknessPassive(Set<String> allowedRaces) {
        super("earth_weakness_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Both conditions must hold, so an open pit below sea level under open sky does not count,
        // and neither does a covered cave above sea level.
        boolean underground = player.getBlockY() < level.getSeaLevel()
                && !level.canSeeSky(player.blockPosition());

        if (underground) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, true, true));
        } else {
            player.removeEffect(MobEffects.WEAKNESS);
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        player.removeEffect(MobEffects.WEAKNESS);
    }
}
