/*
 * Deals periodic hot-floor damage to a player standing in a hot place. A place counts as hot
 * anywhere in the Nether dimension. Elsewhere it counts as hot if its biome is tagged as savanna,
 * badlands or nether, or if the biome's base temperature is at least 1.5.
 */
package de.solvibex.mevo.abilities.passive.weaknesses;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Schadet in heißen Umgebungen (Savanne, Badlands, Nether).
 * Erkennt heiße Umgebungen über Biome-Tags, die Biome-Temperatur und die Dimension.
 */
public class FireWeaknessPassive extends PassiveAbility {

    private static final int   DAMAGE_INTERVAL = 60;
    private static final float DAMAGE_AMOUNT   = 1.0F;

    public FireWeaknessPassive(Set<String> allowedRaces) {
        super("fire_weakness_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Damage lands only on game ticks divisible by 60, such as ticks 0, 60 and 120. At the
        // standard 20 ticks per second, that is one point about every three seconds, no matter
        // when the player entered the heat.
        if (level.getGameTime() % DAMAGE_INTERVAL != 0L) return;

        if (isHotEnvironment(player, level)) {
            player.hurt(level.damageSources().hotFloor(), DAMAGE_AMOUNT);
        }
    }

    private static boolean isHotEnvironment(ServerPlayer player, ServerLevel level) {
        // Nether ist grundsätzlich heiß
        if (level.dimension().equals(Level.NETHER)) return true;

        Holder<Biome> biome = level.getBiome(player.blockPosition());
        return biome.is(BiomeTags.IS_SAVANNA)
                || biome.is(BiomeTags.IS_BADLANDS)
                || biome.is(BiomeTags.IS_NETHER)
                || level.getBiome(player.blockPosition()).value().getBaseTemperature() >= 1.5f;
    }
}
