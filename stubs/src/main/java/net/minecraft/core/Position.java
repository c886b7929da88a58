// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
