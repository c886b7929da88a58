// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.advancements;

public record AdvancementHolder(net.minecraft.resources.ResourceLocation id) {
}
