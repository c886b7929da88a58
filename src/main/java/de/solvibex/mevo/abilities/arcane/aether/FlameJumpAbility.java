/*
 * Implements a two-part fire ability for players. Sub-ability 0 teleports the caster onto a fire
 * block: it searches along the look ray first, then in a sphere around the caster. Sub-ability 1
 * fires a bolt that moves one step per scheduled run and teleports the caster to whatever entity
 * or block it strikes. Both paths start by granting short fire resistance and scheduling burning
 * to be cleared once it ends. The bolt keeps its position and stop flag in single-element arrays
 * held by the scheduled lambda, so each run sees the state left by the run before.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FlameJumpAbility extends SelectableAbility {

    /**
     * Ray-march reach in blocks: probing from 1.0 to 25.0 in 0.5 steps gives 49 probes.
     */
    private static final double JUMP_RANGE        = 25.0;
    /**
     * Cast to int as the sphere scan radius of 20. The scan walks a 41×41×41 cube and keeps
     * offsets with dx²+dy²+dz² ≤ 400.
     */
    private static final double JUMP_SPHERE       = 20.0;

    private static final double SHOOT_SPEED       = 0.9;
    /**
     * Multiplied with SHOOT_DAMAGE_MULT and the equipment multiplier, so with an equipment factor
     * of 1.0 a hit deals 2.5 × 2.5 = 6.25.
     */
    private static final float  SHOOT_DAMAGE      = 2.5f;
    private static final float  SHOOT_DAMAGE_MULT = 2.5f;
    /**
     * Half-width of the cube tested around the bolt, so the hit box is 2 blocks across on each
     * axis.
     */
    private static final double SHOOT_HIT_RADIUS  = 1.0;
    /**
     * Passed as the scheduler's run count. At one run per tick the bolt travels at most 27 × 0.9 =
     * 24.3 blocks.
     */
    private static final int    SHOOT_MAX_TICKS   = 27;

    /**
     * Serves as both the fire resistance duration and the delay before burning is cleared, so the
     * extinguish lands as the effect runs out; 40 ticks is two seconds at 20 ticks per second.
     */
    private static final int    FIRE_RES_TICKS    = 40;

    private static final DustParticleOptions BOLT_PARTICLE =
            new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.0f), 1.2f);

    // ── Sub-ability names ────────────────────────────────────────

    private static final String[] SUB_NAMES = {
            "mevo.ability.flame_jump.jump",
            "mevo.ability.flame_jump.shoot"
    };

    public FlameJumpAbility() {
        super("flame_jump", 2.0f, 35, Set.of());
        this.abilityProperties = Set.of(AbilityProperty.FIRE);
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        // Both sub-abilities teleport and message through ServerPlayer, so other Player types are
        // ignored. subIndex follows SUB_NAMES order, and any other index does nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        switch (subIndex) {
            case 0 -> castJump(sp, level);
            case 1 -> castShoot(sp, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // Not used – canBeUsedByNPC = false
    }

    // ── Jump ─────────────────────────────────────────────────────

    private static void castJump(ServerPlayer player, ServerLevel level) {
        // The look ray takes priority; the sphere scan only runs when nothing burns along the line
        // of sight.
        BlockPos target = getFireInFront(player, level);
        if (target == null) target = getFireInSphere(player, level);

        if (target == null) {
            player.displayClientMessage(
                    Component.literal("No flame found nearby.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Granted before the teleport so the caster is already protected on arriving inside the
        // fire.
        grantFireResAndScheduleExtinguish(player, level);

        // atCenterOf adds 0.5 on each axis, so the caster lands centred horizontally and 0.75
        // above the fire block's floor.
        Vec3 dest = Vec3.atCenterOf(target).add(0, 0.25, 0);
        player.teleportTo(level, dest.x, dest.y, dest.z, Set.of(),
                player.getYRot(), player.getXRot());
        level.sendParticles(ParticleTypes.FLAME,
                dest.x, dest.y, dest.z,
                30, 0.3, 0.5, 0.3, 0.05);
    }

    /** Ray-march from eye position along look direction. */
    private static BlockPos getFireInFront(ServerPlayer player, ServerLevel level) {
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();

        // Returns the first probed cell that holds fire, so the nearest fire along the ray wins.
        for (double d = 1.0; d <= JUMP_RANGE; d += 0.5) {
            Vec3 check = eye.add(look.scale(d));
            BlockPos bp = BlockPos.containing(check);
            if (level.getBlockState(bp).getBlock() instanceof BaseFireBlock
                    || level.getBlockState(bp).is(Blocks.FIRE)
                    || level.getBlockState(bp).is(Blocks.SOUL_FIRE)) {
                return bp;
            }
        }
        return null;
    }

    /** Scan all blocks in a sphere around the player for any fire block. */
    private static BlockPos getFireInSphere(ServerPlayer player, ServerLevel level) {
        BlockPos center = player.blockPosition();
        int r = (int) JUMP_SPHERE;
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    BlockPos bp = center.offset(dx, dy, dz);
                    if (level.getBlockState(bp).getBlock() instanceof BaseFireBlock
                            || level.getBlockState(bp).is(Blocks.FIRE)
                            || level.getBlockState(bp).is(Blocks.SOUL_FIRE)) {
                        // Measured from the player's exact position to the block centre. Only a
                        // strictly smaller distance replaces the best, so on a tie the cell
                        // scanned first is kept.
                        double dist = bp.distToCenterSqr(player.position());
                        if (dist < nearestDist) {
                            nearestDist = dist;
                            nearest = bp;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    // ── Shoot ────────────────────────────────────────────────────

    private void castShoot(ServerPlayer player, ServerLevel level) {
        grantFireResAndScheduleExtinguish(player, level);

        // Mutable state for the scheduled tick-check
        Vec3 start   = player.getEyePosition().add(player.getLookAngle().normalize());
        // The bolt starts one block ahead of the eyes and moves by this fixed 0.9-block step each
        // run. The look direction is read once, so turning afterwards does not steer it.
        Vec3 dir     = player.getLookAngle().normalize().scale(SHOOT_SPEED);
        Vec3[] pos   = { start };
        // Arrays are used because a lambda may only capture effectively final variables; pos[0]
        // and done[0] carry state between runs.
        boolean[] done = { false };

        // The trailing condition turns false once done[0] is set, and the first line of the lambda
        // also makes any later run return at once.
        ServerScheduler.scheduleRepeating(0, 1, SHOOT_MAX_TICKS, () -> {
            if (done[0]) return;
            Vec3 cur = pos[0];

            // Particles are drawn before the checks, so the impact point is shown on the final
            // run.
            level.sendParticles(BOLT_PARTICLE, cur.x, cur.y, cur.z, 4, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0.01);

            // Entity hit
            Optional<LivingEntity> hit = level.getEntitiesOfClass(
                            LivingEntity.class,
                            new AABB(cur.x - SHOOT_HIT_RADIUS, cur.y - SHOOT_HIT_RADIUS, cur.z - SHOOT_HIT_RADIUS,
                                     cur.x + SHOOT_HIT_RADIUS, cur.y + SHOOT_HIT_RADIUS, cur.z + SHOOT_HIT_RADIUS),
                            e -> e != player && e.isAlive())
                    .stream().findFirst();

            // Entities are checked before blocks, so a mob standing against a wall is hit instead
            // of the wall. Only the first entity found takes damage.
            if (hit.isPresent()) {
                done[0] = true;
                LivingEntity target = hit.get();
                // The equipment factor comes from the base class and scales the fixed base of
                // 6.25.
                float dmg = SHOOT_DAMAGE * SHOOT_DAMAGE_MULT * getEquipmentDamageMultiplier(player);
                target.hurt(level.damageSources().playerAttack(player), dmg);
                target.igniteForSeconds(3.0f);
                reportHit(target, dmg);
                level.sendParticles(ParticleTypes.LAVA, cur.x, cur.y, cur.z, 8, 0.3, 0.3, 0.3, 0.1);

                // Teleport player in front of target
                Vec3 dest = target.position()
                        .add(player.getLookAngle().normalize().scale(-0.5))
                        .add(0, 0.1, 0);
                // Places the caster half a block back along their current look direction from the
                // target's feet and 0.1 higher, on the caster's side of the target.
                player.teleportTo(level, dest.x, dest.y, dest.z, Set.of(),
                        player.getYRot(), player.getXRot());
                return;
            }

            // Block hit
            BlockPos bp = BlockPos.containing(cur);
            // Any non-air state counts as a hit, fluids included.
            if (!level.getBlockState(bp).isAir()) {
                done[0] = true;
                // The bolt point lies inside the struck block, so the caster is put half a block
                // above that point.
                Vec3 dest = cur.add(0, 0.5, 0);
                level.sendParticles(ParticleTypes.LAVA, cur.x, cur.y, cur.z, 8, 0.3, 0.3, 0.3, 0.1);
                player.teleportTo(level, dest.x, dest.y, dest.z, Set.of(),
                        player.getYRot(), player.getXRot());
                return;
            }

            // The bolt advances only after both checks, so the first run tests the start point
            // itself.
            pos[0] = cur.add(dir);
        }, level, () -> !done[0]);
    }

    // ── Shared helpers ───────────────────────────────────────────

    private static void grantFireResAndScheduleExtinguish(ServerPlayer player, ServerLevel level) {
        // Amplifier 0, with the ambient flag off and the particle and icon flags on.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, FIRE_RES_TICKS, 0, false, true, true));

        // Runs once, after the effect ends, and zeroes the remaining fire ticks so flames caught
        // from the fire block do not keep burning the caster once the resistance is gone.
        ServerScheduler.scheduleDelayed(FIRE_RES_TICKS, () -> {
            player.clearFire();
            player.setRemainingFireTicks(0);
        }, level);
    }
}
