// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
}
