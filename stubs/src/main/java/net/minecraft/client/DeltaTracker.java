// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
