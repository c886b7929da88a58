package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Teleports the player in the direction they are looking. Range scales with the player's race points
 * (7 blocks at tier 1, +7 per tier). Works relative to terrain height: can go up onto blocks or
 * fall down from heights. Leaves a dust burst at the origin and at the destination.
 */
public class BlinkAbility extends Ability {
    /**
     * Range grows linearly with tier. For example, tier 3 gives 7 + 2 * 7 = 21 blocks.
     */
    private static final double BASE_DISTANCE = 7.0;
    private static final double PER_TIER_DISTANCE = 7.0;

    private static final DustParticleOptions BLINK_DUST = new DustParticleOptions(new Vector3f(0.2F, 0.5F, 1.0F), 1.2F);
    private static final DustParticleOptions BLINK_DUST_BRIGHT = new DustParticleOptions(new Vector3f(0.6F, 0.85F, 1.0F), 0.8F);

    public BlinkAbility() {
        super("blink", 0.5F, 15, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Player data and teleportTo need the server-side player. Any other Player instance does
        // nothing.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Race points of 0 or below count as tier 1, so the range never drops under 7 blocks.
        int tier = Math.max(1, data.getRacePoint());
        double maxDistance = BASE_DISTANCE + (tier - 1) * PER_TIER_DISTANCE;

        Vec3 eye = player.getEyePosition();
        // The look vector is normalized so that the ray length equals maxDistance exactly.
        Vec3 end = eye.add(player.getLookAngle().normalize().scale(maxDistance));

        // COLLIDER with Fluid.NONE lets the ray pass through fluids and blocks without collision.
        // The player itself is excluded from the hit.
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        Vec3 destination;
        if (hit.getType() == HitResult.Type.BLOCK) {
            // Stop short of the hit block so the player does not end up inside it
            BlockPos hitPos = hit.getBlockPos();
            Direction face = hit.getDirection();
            // The hit location on an UP face already lies on the block's top surface, so it can be
            // used as the feet position directly.
            if (face == Direction.UP) {
                // Sitting on top of a block
                destination = new Vec3(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
            } else {
                // Nudge 0.6 blocks back along the ray
                Vec3 hitLoc = hit.getLocation();
                Vec3 stepBack = player.getLookAngle().normalize().scale(-0.6);
                // The horizontal step back depends on pitch. Looking steeply down makes it shorter
                // than 0.6. Height is taken from the hit block's base plus 0.3, not from the ray,
                // and snapToGround corrects it afterwards.
                destination = new Vec3(hitLoc.x + stepBack.x, hitPos.getY() + 0.3, hitLoc.z + stepBack.z);
            }
        } else {
            // No block hit: use the exact target position (eye height offset gives feet position).
            destination = end.subtract(0.0, player.getEyeHeight(), 0.0);
        }

        // Adjust to terrain height: if there's a solid block just beneath the destination, snap to it
        destination = snapToGround(level, destination, player);

        // Origin trail: spawn dust one block above the player's feet
        Vec3 originFeet = eye.subtract(0.0, player.getEyeHeight() - 1.0f, 0.0);
        // The origin burst is built from the pre-teleport eye position, so it has to be computed
        // before teleportTo.
        level.sendParticles(BLINK_DUST, originFeet.x, originFeet.y, originFeet.z, 25, 0.3, 0.5, 0.3, 0);
        level.sendParticles(BLINK_DUST_BRIGHT, originFeet.x, originFeet.y, originFeet.z, 12, 0.15, 0.4, 0.15, 0);

        // Teleport
        serverPlayer.teleportTo(level, destination.x, destination.y, destination.z,
                serverPlayer.getYRot(), serverPlayer.getXRot());

        // Destination trail at new position
        level.sendParticles(BLINK_DUST, destination.x, destination.y + 1.0, destination.z, 25, 0.3, 0.5, 0.3, 0);
        level.sendParticles(BLINK_DUST_BRIGHT, destination.x, destination.y + 1.0, destination.z, 12, 0.15, 0.4, 0.15, 0);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPC not supported for Blink
    }

    /**
     * First drops down in half-block steps (up to 3 blocks below) to the nearest position with a solid
     * block beneath and room for the body. If none is found, steps upward (up to 2 blocks) until the
     * body is clear. Otherwise the original position is returned.
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 feetPos, Player player) {
        float bbHeight = player.getBbHeight();

        // Look for ground below the destination
        for (int i = 0; i <= 6; i++) {
            // i runs from 0 to 6, so candidates lie 0, 0.5 … 3.0 blocks below the destination.
            Vec3 candidate = feetPos.subtract(0, i * 0.5, 0);
            // The 0.01 offset makes a feet height exactly on a block top sample the block
            // underneath, not the air block the feet are in.
            BlockPos below = BlockPos.containing(candidate.x, candidate.y - 0.01, candidate.z);
            // Any non-air state counts as ground, including fluids and plants without collision.
            boolean solidBelow = !level.getBlockState(below).isAir();
            if (solidBelow && !bodyBlocked(level, candidate, bbHeight)) return candidate;
        }

        // No ground found: step up until the body is clear
        for (int i = 1; i <= 4; i++) {
            // Upward candidates are 0.5, 1.0, 1.5 and 2.0 blocks above the destination.
            Vec3 candidate = feetPos.add(0, i * 0.5, 0);
            if (!bodyBlocked(level, candidate, bbHeight)) return candidate;
        }

        // If neither search succeeds, the unadjusted position is used, even if it is inside blocks
        // or in mid-air.
        return feetPos;
    }

    /**
     * Only the column through the feet x/z is sampled. The samples are 0.1 above the feet, at
     * mid-body and 0.1 below the top of the hitbox. Blocks that overlap only the sides of the
     * hitbox are not seen.
     */
    private static boolean bodyBlocked(ServerLevel level, Vec3 feetPos, float bbHeight) {
        // Check a few body slices
        double[] checkHeights = {0.1, bbHeight * 0.5, bbHeight - 0.1};
        for (double dy : checkHeights) {
            BlockPos bp = BlockPos.containing(feetPos.x, feetPos.y + dy, feetPos.z);
            if (!level.getBlockState(bp).isAir()) return true;
        }
        return false;
    }

    @Override
    public boolean isSelectable() { return true; }
}
