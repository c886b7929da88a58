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
 * Weak blink ability - teleports player up to 7 blocks in the look direction
 */
public class WeakBlinkAbility extends Ability {

    private static final double BASE_DISTANCE = 7.0;

    private static final DustParticleOptions BLINK_DUST =
            new DustParticleOptions(new Vector3f(0.2f, 0.5f, 1.0f), 1.2f);
    private static final DustParticleOptions BLINK_DUST_BRIGHT =
            new DustParticleOptions(new Vector3f(0.6f, 0.85f, 1.0f), 0.8f);

    public WeakBlinkAbility() {
        super("weak_blink", 1.5f, 15, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int tier = Math.max(1, data.getRacePoint());
        double maxDistance = BASE_DISTANCE;

        // Ray-cast from player's EYE position so it matches the crosshair direction
        Vec3 eye = player.getEyePosition();
        // The end point lies BASE_DISTANCE (7) blocks along the look ray from the eye.
        Vec3 end = eye.add(player.getLookAngle().normalize().scale(maxDistance));

        // Fluids are ignored, so the ray passes over water. The player is passed as the entity
        // context.
        BlockHitResult blockHit = level.clip(new ClipContext(
                eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        Vec3 destination;
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            BlockPos hitBlock = blockHit.getBlockPos();
            Direction face = blockHit.getDirection();

            // On a top-face hit the player lands on the block's upper surface at the exact hit
            // x/z.
            if (face == Direction.UP) {
                double targetX = blockHit.getLocation().x;
                double targetZ = blockHit.getLocation().z;
                double surfaceY = hitBlock.getY() + 1.0;
                destination = new Vec3(targetX, surfaceY, targetZ);
            } else {
                Vec3 loc = blockHit.getLocation();
                // Side and bottom hits step 0.6 blocks back horizontally, against the look, to
                // clear the face. The y part of stepBack is discarded.
                Vec3 stepBack = player.getLookAngle().normalize().scale(-0.6);
                // The height is only provisional: block Y + 0.3. snapToGround then moves it onto
                // real ground.
                double surfaceY = hitBlock.getY() + 0.3;
                destination = new Vec3(loc.x + stepBack.x, surfaceY, loc.z + stepBack.z);
            }
        } else {
            // No block in crosshair — move maxDistance in look direction (feet level)
            destination = end.subtract(0, player.getEyeHeight(), 0);
        }

        // Snap DOWN to nearest solid ground from the intended horizontal destination.
        // If nothing solid is found going down, fall back to moving UP
        // to the first position where the body is not blocked.
        destination = snapToGround(level, destination, player);

        // Departure particles one block above the player's original feet position
        Vec3 originFeet = eye.subtract(0, player.getEyeHeight() - 1.0f, 0);
        level.sendParticles(BLINK_DUST, originFeet.x, originFeet.y, originFeet.z,
                25, 0.3, 0.5, 0.3, 0.0);
        level.sendParticles(BLINK_DUST_BRIGHT, originFeet.x, originFeet.y, originFeet.z,
                12, 0.15, 0.4, 0.15, 0.0);

        // Teleport
        sp.teleportTo(level, destination.x, destination.y, destination.z,
                sp.getYRot(), sp.getXRot());

        // Arrival particles
        level.sendParticles(BLINK_DUST, destination.x, destination.y + 1.0, destination.z,
                25, 0.3, 0.5, 0.3, 0.0);
        level.sendParticles(BLINK_DUST_BRIGHT, destination.x, destination.y + 1, destination.z,
                12, 0.15, 0.4, 0.15, 0.0);
    }

    /**
     * Snaps {@code feetPos} to the nearest valid standing position:
     * <ol>
     *   <li>First tries to move DOWN (in 0.5-block steps) until the block
     *       beneath the feet is non-air and no body blocks are inside.</li>
     *   <li>If no such surface is found going down, tries moving UP until
     *       the body is no longer blocked.</li>
     *   <li>Falls back to the original position if no free position is found in
     *       either direction within the search radius.</li>
     * </ol>
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 feetPos, Player player) {
        float bbHeight = player.getBbHeight();

        // --- Pass 1: search DOWN ---
        // Step 0.5 at a time, up to 3 blocks below
        for (int i = 0; i <= 6; i++) {
            // i = 0..6 times 0.5 tests offsets 0 to 3 blocks down, starting at the unchanged spot.
            Vec3 candidate = feetPos.subtract(0, i * 0.5, 0);
            // Probing 0.01 below the feet means feet at exactly y = 64.0 test block 63, the block
            // being stood on.
            BlockPos below = BlockPos.containing(candidate.x, candidate.y - 0.01, candidate.z);
            boolean solidGround = !level.getBlockState(below).isAir();
            if (solidGround && !bodyBlocked(level, candidate, bbHeight))
                return candidate;
        }

        // --- Pass 2: search UP, up to 2 blocks above ---
        for (int i = 1; i <= 4; i++) {
            // The upward pass checks offsets 0.5 to 2.0 and does not require ground, so it may
            // leave the player in the air.
            Vec3 candidate = feetPos.add(0, i * 0.5, 0);
            if (!bodyBlocked(level, candidate, bbHeight))
                return candidate;
        }

        // Last resort – return original destination unchanged
        return feetPos;
    }

    /**
     * Returns {@code true} if any of the checked block cells inside the player's bounding box are not air.
     */
    private static boolean bodyBlocked(ServerLevel level, Vec3 feetPos, float bbHeight) {
        // Check centre-column at foot, mid-body, and head height
        double[] checkHeights = { 0.1, bbHeight * 0.5, bbHeight - 0.1 };
        for (double dy : checkHeights) {
            BlockPos bp = BlockPos.containing(feetPos.x, feetPos.y + dy, feetPos.z);
            // Any non-air state counts as blocking, so fluids and plants block too.
            if (!level.getBlockState(bp).isAir()) return true;
        }
        return false;
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot blink
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
