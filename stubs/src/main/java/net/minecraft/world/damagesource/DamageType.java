// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
