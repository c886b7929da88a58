/*
 * Checks that the starry-sky domain turns a layer above its caster into black concrete while it is
 * active, and that it restores every earlier block once a second use ends it. The test records a
 * 25 by 3 by 25 box around a log placed eight blocks up, casts, casts again, and compares each
 * recorded state.
 */
package de.solvibex.mevo.abilities.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** A domain changes the blocks around its caster while it stands and puts every one back when the caster ends it. */
class DomainBlocksTest {

    @Test
    void starrySkyPutsBackTheBlocksItCoveredWhenDismissed() {
        AbilityArena a = AbilityArena.of("domain_starry_sky");
        BlockPos overhead = a.feet().above(8); // in the cloud's layer
        a.level.setBlockAndUpdate(overhead, Blocks.OAK_LOG.defaultBlockState());
        Map<BlockPos, BlockState> before = new HashMap<>();
        // immutable() is needed because betweenClosed hands out one reused mutable position;
        // without the copy every map key would be the same object.
        for (BlockPos pos : BlockPos.betweenClosed(overhead.offset(-12, -1, -12), overhead.offset(12, 1, 12)))
            before.put(pos.immutable(), a.level.getBlockState(pos));

        assertTrue(a.use().contains("Starry Sky unfolds."));
        assertTrue(a.level.getBlockState(overhead).is(Blocks.BLACK_CONCRETE), "the cloud took the log's place");
        assertTrue(a.level.getBlockState(overhead.east()).is(Blocks.BLACK_CONCRETE));
        assertTrue(a.use().contains("Starry Sky faded."));
        before.forEach((pos, state) -> assertEquals(state, a.level.getBlockState(pos), "at " + pos));
    }
}
