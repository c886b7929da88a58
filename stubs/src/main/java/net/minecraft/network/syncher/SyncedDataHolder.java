// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    /**
     * Empty default here; abstract in the game.
     */
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
