package de.solvibex.mevo.world;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The original blocks of a region a domain changes, so they can be put back.
 * The first capture of a position wins: later captures keep the original.
 */
public class RegionSnapshot {

    private record Original(BlockState state, CompoundTag blockEntityData) {}

    private final Map<BlockPos, Original> originals = new LinkedHashMap<>();

    public void capture(ServerLevel level, BlockPos pos) {
        BlockPos key = pos.immutable();
        if (originals.containsKey(key)) return;
        BlockEntity be = level.getBlockEntity(key);
        CompoundTag data = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
        originals.put(key, new Original(level.getBlockState(key), data));
    }

    public void restore(ServerLevel level) {
        for (Map.Entry<BlockPos, Original> entry : originals.entrySet()) {
            BlockPos pos = entry.getKey();
            Original original = entry.getValue();
            level.setBlock(pos, original.state(), Block.UPDATE_ALL);
            if (original.blockEntityData() != null) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) be.loadWithComponents(original.blockEntityData(), level.registryAccess());
            }
        }
        originals.clear();
    }

    /** Takes over the other snapshot's originals, keeping those already held. */
    public void absorbFrom(RegionSnapshot other) {
        other.originals.forEach(originals::putIfAbsent);
    }
}
