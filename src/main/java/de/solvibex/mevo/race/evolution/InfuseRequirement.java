/*
 * Met once the player's stored progress for one element's infusion counter reaches 1. The counter
 * key is derived from the element name, and progress is shown as 0 or 1 out of 1.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class InfuseRequirement implements EvolutionRequirement {

    private final String element;
    private final String progressKey;

    public InfuseRequirement(String element) {
        this.element = element;
        // For element "fire" the key is "infuse:fire"; the same key must be used wherever the
        // progress is recorded.
        this.progressKey = "infuse:" + element;
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        return data.getEvoProgress(progressKey) >= 1;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        return Component.literal("Infuse with " + capitalize(element));
    }

    @Override
    public String getProgressKey() { return progressKey; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) {
        // Caps at 1, so a counter raised several times still shows 1 of 1; null data reads as 0.
        return data != null ? Math.min(data.getEvoProgress(progressKey), 1) : 0;
    }

    @Override
    public int getTargetProgress() { return 1; }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Upper-cases only the first character: "fire" becomes "Fire".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
