// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// The stand-in generates no structures.
public class StructureManager {
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) { return StructureStart.INVALID_START; }
}
