/*
 * Counts distinct flower block types in the eight columns around the player, skipping the player's
 * own column, and compares that count with a required number. Blocks are recognised by the FLOWERS
 * block tag and keyed by registry id, so repeats of one flower count once. getProgressDescription
 * repeats the same scan to show found versus required.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks 3x3 area around player for unique flower types.
 */
public class UniqueFlowerRequirement implements EvolutionRequirement {
    /**
     * A value of 0 or less is met even with no flowers nearby, because the set size is never
     * negative.
     */
    private final int requiredUniqueCount;

    public UniqueFlowerRequirement(int requiredUniqueCount) {
        this.requiredUniqueCount = requiredUniqueCount;
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        BlockPos center = player.blockPosition();
        Set<String> uniqueFlowers = new HashSet<>();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                
                // Check current level and one block below
                BlockPos pos = center.offset(dx, 0, dz);
                for (int dy = 0; dy >= -1; dy--) {
                    // above(-1) moves one block down, so the two passes read the feet level and
                    // the block just below it.
                    BlockState state = player.level().getBlockState(pos.above(dy == 0 ? 0 : dy));
                    if (state.is(BlockTags.FLOWERS)) {
                        uniqueFlowers.add(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                        // Stops after the first flower in a column, so a flower at feet level
                        // hides any flower under it and the count can reach at most 8.
                        break; 
                    }
                }
            }
        }

        // Example: poppies in two columns and a dandelion in a third give 2 distinct ids, meeting
        // a requirement of 2.
        return uniqueFlowers.size() >= requiredUniqueCount;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        BlockPos center = player.blockPosition();
        Set<String> uniqueFlowers = new HashSet<>();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos pos = center.offset(dx, 0, dz);
                for (int dy = 0; dy >= -1; dy--) {
                    BlockState state = player.level().getBlockState(pos.above(dy == 0 ? 0 : dy));
                    if (state.is(BlockTags.FLOWERS)) {
                        uniqueFlowers.add(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                        break; 
                    }
                }
            }
        }

        // Uses the same scan as isSatisfied, so the shown count and the pass result agree.
        return Component.literal(uniqueFlowers.size() + " / " + requiredUniqueCount + " unique flowers");
    }
}
