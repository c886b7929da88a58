// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level.block;

public class FlowerBlock extends Block {
    public FlowerBlock(Properties properties) { super(properties); }
}
