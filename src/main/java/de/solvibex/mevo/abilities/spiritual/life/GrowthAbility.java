package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.Ability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Growth: Accelerates all growable blocks (crops, saplings) and extends sugar cane
 * within a 5-block radius around the caster.
 *
 * Effect per block:
 *  - Bonemealable blocks (crops, saplings): up to two bonemeal attempts per activation
 *  - Sugar cane: grows 1–2 segments into the empty space directly above it
 */
public class GrowthAbility extends Ability {

    /**
     * Horizontal radius; the vertical span is fixed at ±2 blocks by getBlocksInSphere.
     */
    private static final float RADIUS = 5.0f;

    public GrowthAbility() {
        super("growth", 3.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        applyGrowth(player, level, RADIUS);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        applyGrowth(npc, level, RADIUS);
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Core logic ───────────────────────────────────────────────────────────

    protected void applyGrowth(LivingEntity caster, ServerLevel level, float radius) {
        Vec3 center = caster.position();
        List<BlockPos> blocks = getBlocksInSphere(center, radius);
        RandomSource rng = level.getRandom();
        // Positions above cane that may receive new cane this activation. The outer loop still
        // visits them, and without this set fresh cane would grow again in the same cast.
        Set<BlockPos> placedCane = new HashSet<>();

        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;

            // Sugar cane — handled separately because it grows upward
            if (state.is(Blocks.SUGAR_CANE)) {
                if (placedCane.contains(pos)) continue;
                // Marks up to two empty spaces above before growing, matching the at most two
                // blocks that tryGrowSugarCane can place.
                for (int i = 1; i <= 2 && level.isEmptyBlock(pos.above(i)); i++) {
                    placedCane.add(pos.above(i));
                }
                tryGrowSugarCane(level, pos, rng);
                spawnGrowthParticle(level, pos);
                continue;
            }

            // All other bonemealable blocks (crops, saplings, etc.)
            if (state.getBlock() instanceof BonemealableBlock bonemealable
                    && bonemealable.isValidBonemealTarget(level, pos, state)) {

                // The first attempt is gated by isBonemealSuccess, the same as a normal bonemeal
                // use.
                if (bonemealable.isBonemealSuccess(level, rng, pos, state)) {
                    bonemealable.performBonemeal(level, rng, pos, state);
                }
                // Second bonemeal pass on the updated state
                BlockState updated = level.getBlockState(pos);
                if (updated.getBlock() instanceof BonemealableBlock b2
                        && b2.isValidBonemealTarget(level, pos, updated)
                        && b2.isBonemealSuccess(level, rng, pos, updated)) {
                    b2.performBonemeal(level, rng, pos, updated);
                }
                spawnGrowthParticle(level, pos);
            }
        }

        // Burst of happy-villager particles above the caster
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                center.x, center.y + 1.0, center.z,
                20, radius * 0.4, 1.0, radius * 0.4, 0.05);
    }

    /**
     * Places 1 (2/3 chance) or 2 (1/3 chance) sugar cane blocks directly above the given one,
     * stopping at the first non-empty block.
     */
    private static void tryGrowSugarCane(ServerLevel level, BlockPos pos, RandomSource rng) {
        // nextInt(3) gives 0, 1 or 2: 1 or 2 places one block, 0 places two.
        int height = rng.nextInt(3) > 0 ? 1 : 2;
        for (int i = 1; i <= height; i++) {
            BlockPos above = pos.above(i);
            if (!level.isEmptyBlock(above)) {
                break;
            }
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(above, Blocks.SUGAR_CANE.defaultBlockState(), 3);
        }
    }

    private static void spawnGrowthParticle(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                3, 0.2, 0.1, 0.2, 0.02);
    }

    /** All positions within the given horizontal radius, from two blocks below to two blocks above the center. */
    private static List<BlockPos> getBlocksInSphere(Vec3 center, float radius) {
        List<BlockPos> result = new ArrayList<>();
        // For radius 5, r = 5 and 81 columns satisfy dx² + dz² ≤ 25. With five layers that is 405
        // positions.
        int r = (int) Math.ceil(radius);
        float rSq = radius * radius;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz <= rSq) {
                        // containing floors the caster's fractional position offsets to block
                        // coordinates.
                        result.add(BlockPos.containing(center.x + dx, center.y + dy, center.z + dz));
                    }
                }
            }
        }
        return result;
    }
}
