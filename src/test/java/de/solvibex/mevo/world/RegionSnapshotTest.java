package de.solvibex.mevo.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A domain's snapshot puts back the blocks it found, the first capture of a position winning, also when absorbed. */
class RegionSnapshotTest {

    @Test
    void restorePutsBackTheFirstCapturedBlocksAndAbsorbKeepsExistingOriginals() {
        ServerLevel level = TestGame.overworld();
        BlockPos stone = new BlockPos(16000, 70, 16000);
        BlockPos air = stone.above();
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(air, Blocks.AIR.defaultBlockState());

        RegionSnapshot first = new RegionSnapshot();
        first.capture(level, stone);
        level.setBlockAndUpdate(stone, Blocks.BLACK_CONCRETE.defaultBlockState());
        first.capture(level, stone); // already held: the stone stays the original

        RegionSnapshot second = new RegionSnapshot();
        second.capture(level, stone); // black concrete, but the first snapshot's original wins on absorb
        second.capture(level, air);
        level.setBlockAndUpdate(air, Blocks.COBBLESTONE.defaultBlockState());
        first.absorbFrom(second);

        first.restore(level);
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
        assertTrue(level.getBlockState(air).isAir());
        level.setBlockAndUpdate(stone, Blocks.AIR.defaultBlockState());
    }
}
