// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);
    private final Structure structure;

    public StructureStart(Structure structure) { this.structure = structure; }

    public Structure getStructure() { return structure; }

    /**
     * Minecraft checks for pieces, not a structure.
     */
    public boolean isValid() { return structure != null; }
}
