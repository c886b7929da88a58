/*
 * Completes a multiplayer ritual that changes the overworld weather for the whole server. The
 * ritual offers three variants, and subIndex picks one. On completion, each online meditator is
 * told the ritual is done. The caster gets a separate message only when they are not also a
 * meditator. The weather is then set on the overworld, while the matching particles appear at the
 * circle in whichever level hosts it.
 */
package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.ritual.RitualAbility;
import de.solvibex.mevo.abilities.core.ritual.RitualCircle;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advanced Element Ritual — Weather Control.
 * Select and modify the world's weather for <i>everyone</i>.
 * Costs 25 SP.
 */
public class WeatherRitualAbility extends RitualAbility {

    private static final int COLOR = 0x66AAFF;

    /**
     * Order matters: each index is the subIndex handled in onRitualComplete, with 0 for rain, 1
     * for clear and 2 for thunder.
     */
    private static final String[] SUB_NAMES = {
            "mevo.ability.weather_ritual.rain",
            "mevo.ability.weather_ritual.clear",
            "mevo.ability.weather_ritual.thunder"
    };

    @Override
    public String[] getSubAbilityNames() { return SUB_NAMES; }

    public WeatherRitualAbility() {
        super("weather_ritual", 60f, 25, Set.of());
        // The ritual is player-only; no NPC path is defined in this class.
        this.canBeUsedByNPC = false;
    }

    @Override protected int getParticleColor()       { return COLOR; }
    @Override protected int getBaseRequiredSeconds() { return 30; }

    @Override
    protected void onRitualComplete(RitualCircle circle, ServerLevel level, int subIndex) {
        circle.getMeditatorUUIDs().forEach(id -> {
            // Meditators who have logged off resolve to null and are skipped.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.sendSystemMessage(
                    Component.literal("The ritual is complete!")
                            .withStyle(ChatFormatting.AQUA));
        });
        ServerPlayer caster = level.getServer().getPlayerList().getPlayer(circle.casterUUID);
        // Skipping a caster who also meditated keeps them from receiving two completion messages.
        if (caster != null && !circle.hasMeditator(circle.casterUUID))
            caster.sendSystemMessage(
                    Component.literal("Your ritual is complete!")
                            .withStyle(ChatFormatting.AQUA));

        // The weather always changes in the overworld, even when the circle is in another
        // dimension.
        ServerLevel overworld = level.getServer().overworld();
        // A subIndex outside 0 to 2 matches no case, so only the messages are sent.
        switch (subIndex) {
            case 0 -> {
                // The arguments are clear time, weather time, raining and thundering; this gives
                // 6000 ticks, five minutes, of rain.
                overworld.setWeatherParameters(0, 6000, true, false);
                level.sendParticles(ParticleTypes.RAIN,
                        circle.center.x, circle.center.y + 2, circle.center.z,
                        30, 1.0, 0.5, 1.0, 0.1);
            }
            case 1 -> {
                // Five minutes of guaranteed clear weather, with rain and thunder both off.
                overworld.setWeatherParameters(6000, 0, false, false);
                level.sendParticles(ParticleTypes.END_ROD,
                        circle.center.x, circle.center.y + 2, circle.center.z,
                        20, 0.5, 0.5, 0.5, 0.05);
            }
            case 2 -> {
                // Thunder requires the raining flag to be true as well.
                overworld.setWeatherParameters(0, 6000, true, true);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        circle.center.x, circle.center.y + 2, circle.center.z,
                        40, 1.0, 0.5, 1.0, 0.2);
            }
        }
    }
}
