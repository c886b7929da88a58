/*
 * Compares the player's experience level with a required level, reading it straight from the
 * player rather than from stored progress, so it exposes no counter.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LevelRequirement implements EvolutionRequirement {

    private final int requiredLevel;

    public LevelRequirement(int requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        // Reaching the level exactly is enough.
        return player.experienceLevel >= requiredLevel;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        // The shown level is capped at the target: level 40 toward 30 displays "Level 30 / 30".
        return Component.literal("Level " + Math.min(player.experienceLevel, requiredLevel)
                + " / " + requiredLevel);
    }

    @Override
    public String getProgressKey() { return null; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) { return -1; }

    @Override
    public int getTargetProgress() { return -1; }

    public int getRequiredLevel() { return requiredLevel; }
}
