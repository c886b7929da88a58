/*
 * Breaks blocks where a player is looking, with an area that grows with the player's race tier.
 * execute reads the tier from the player's attached data. It ray-traces up to REACH blocks and
 * passes the hit block and face to getBreakPositions. Each resulting position is checked and
 * broken on its own. Air and unbreakable blocks are skipped, as are breaks that another handler
 * cancels through the break event. NPCs cannot use it.
 */
package de.solvibex.mevo.abilities.spiritual.mortality;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Mine.
 * The race tier determines how many blocks are broken when this ability is activated.
 * <ul>
 *   <li>Race tier 2 or lower: the single block the player is looking at.</li>
 *   <li>Race tier 3: a 3×3 wall aligned to the face of the looked-at block.</li>
 *   <li>Race tier 4 and above: a full 3×3×3 cube centered on the looked-at block.</li>
 * </ul>
 */
public class MineAbility extends Ability {

    /** Maximum range (in blocks) to ray-trace for the target block. */
    private static final int REACH = 5;

    public MineAbility() {
        super("mine", 0.5f, 5, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server-side players continue; any other Player does nothing.
        if (!(player instanceof ServerPlayer))
            return;
        PlayerMevoData data      = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int raceTier = data.getRacePoint();

        // Uses a partial tick of 1.0, and false means fluids are not targeted, so the ray passes
        // through water and lava to the block behind.
        HitResult hit = player.pick(REACH, 1.0f, false);
        // Looking at air or an entity breaks nothing.
        if (hit.getType() != HitResult.Type.BLOCK)
            return;
        BlockHitResult blockHit = (BlockHitResult) hit;
        BlockPos target = blockHit.getBlockPos();
        Direction face = blockHit.getDirection();

        List<BlockPos> toBreak = getBreakPositions(target, face, raceTier);
        for (BlockPos pos : toBreak) {
            BlockState state = level.getBlockState(pos);
            // A negative destroy speed marks blocks that cannot be broken at all, such as bedrock.
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0) continue;
            // Posting the break event per block lets other handlers veto individual blocks. A
            // cancelled block is skipped and the rest are still broken.
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) continue;
            // The true flag drops the block's items, and the player is passed as the entity
            // responsible for the break.
            level.destroyBlock(pos, true, player);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot use this ability
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Tier 2 or below yields 1 position, tier 3 yields 9 and any higher tier yields 27. For
     * example, tier 3 hitting a block's top face gets the EAST and SOUTH axes, which form a flat 3
     * by 3 layer at the target's height.
     */
    private static List<BlockPos> getBreakPositions(BlockPos center, Direction face, int raceTier) {
        List<BlockPos> positions = new ArrayList<>();
        if (raceTier <= 2) {
            positions.add(center);
        } else if (raceTier == 3) {
            // For tier 3 the 3 by 3 plane lies across the clicked face, so hitting a wall's side
            // removes a vertical square of that wall.
            Direction[] perp = getPerpendicularAxes(face);
            for (int u = -1; u <= 1; u++)
                for (int v = -1; v <= 1; v++)
                    positions.add(center.relative(perp[0], u).relative(perp[1], v));
        } else {
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++)
                        positions.add(center.offset(dx, dy, dz));
        }
        return positions;
    }

    /**
     * Returns two directions perpendicular to the face's axis. Only positive directions are needed
     * because the caller offsets from -1 to 1 along each of them.
     */
    private static Direction[] getPerpendicularAxes(Direction face) {
        return switch (face) {
            case DOWN, UP -> new Direction[]{ Direction.EAST, Direction.SOUTH };
            case NORTH, SOUTH -> new Direction[]{ Direction.EAST, Direction.UP };
            case EAST, WEST -> new Direction[]{ Direction.SOUTH, Direction.UP };
        };
    }
}
