// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE;
}
