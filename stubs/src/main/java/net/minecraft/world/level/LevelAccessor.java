// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
    net.minecraft.server.MinecraftServer getServer();
}
