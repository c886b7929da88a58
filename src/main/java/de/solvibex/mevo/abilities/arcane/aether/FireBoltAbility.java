/*
 * A fire orb with no entity flies straight along the shooter's look direction, ORB_SPEED blocks
 * per scheduled step, for up to MAX_TICKS steps. Each step draws particles, then tests for a
 * living entity inside a cube around the orb, and then for a non-air block at its position. Either
 * hit ends the flight; a block hit also tries to light one fire block beside the impact. The orb's
 * position and hit flag live in atomic holders shared with the scheduled lambda, which reads and
 * updates them on every step.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FireBoltAbility extends Ability {

    /**
     * Scales the shooter's attack damage: an attribute of 4.0 gives 10.0 damage.
     */
    private static final float DAMAGE_MULTIPLIER = 2.5F;
    private static final double ORB_SPEED    = 0.9;
    private static final float HIT_RADIUS   = 1.0F;
    /**
     * At ORB_SPEED 0.9 this caps the path at 80 × 0.9 = 72 blocks if nothing is hit.
     */
    private static final int MAX_TICKS    = 80;

    private static final net.minecraft.core.particles.DustParticleOptions BOLT_PARTICLE =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1.0F, 0.25F, 0.0F), 1.2F);

    public FireBoltAbility() {
        super("fire_bolt", 1.5F, 15, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 12.0F;
        this.abilityProperties = Set.of(AbilityProperty.FIRE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        shoot(player, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        shoot(npc, level);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    private void shoot(LivingEntity shooter, ServerLevel level) {
        AttributeInstance attr = shooter.getAttribute(Attributes.ATTACK_DAMAGE);
        // Shooters without the attribute use 2.0, giving 5.0 damage.
        float damage = (attr != null ? (float) attr.getValue() : 2.0F) * DAMAGE_MULTIPLIER;

        // Starts one block ahead of the eyes so the first hitbox test does not sit on the
        // shooter's own head.
        Vec3 startPos  = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        // Scaled to ORB_SPEED, so each step moves the orb 0.9 blocks.
        Vec3 direction = shooter.getLookAngle().normalize().scale(ORB_SPEED);

        // Locals captured by the lambda must be effectively final, so position and hit state are
        // held in mutable atomic wrappers.
        AtomicReference<Vec3> pos = new AtomicReference<>(startPos);
        AtomicBoolean hasHit = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 1, MAX_TICKS, () -> {
            // After a hit, remaining scheduled steps return at once instead of drawing or moving
            // the orb.
            if (hasHit.get()) return;

            Vec3 current = pos.get();

            level.sendParticles(BOLT_PARTICLE, current.x, current.y, current.z, 4, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.FLAME,
                    current.x, current.y, current.z, 2, 0.05, 0.05, 0.05, 0.01);

            net.minecraft.world.phys.AABB hitBox = new net.minecraft.world.phys.AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);
            // The hitbox is a 2×2×2 cube (HIT_RADIUS 1.0 on each side), and the shooter is
            // excluded so the orb cannot hit its caster.
            List<LivingEntity> targets = level.getEntitiesOfClass(
                    LivingEntity.class, hitBox, e -> e != shooter && e.isAlive());

            // Entities are checked before blocks, so a target standing against a wall is still
            // damaged. Only the first entity in the list is hurt, so one shot hits at most one
            // target.
            if (!targets.isEmpty()) {
                LivingEntity target = targets.get(0);
                target.hurt(level.damageSources().mobAttack(shooter), damage);
                reportHit(target, damage);
                hasHit.set(true);
                level.sendParticles(ParticleTypes.LAVA,
                        current.x, current.y, current.z, 8, 0.3, 0.3, 0.3, 0.1);
                level.sendParticles(ParticleTypes.FLAME,
                        current.x, current.y, current.z, 6, 0.3, 0.3, 0.3, 0.05);
                return;
            }

            // Check if the orb hits a block
            BlockPos hitPos = BlockPos.containing(current);
            BlockState hitState = level.getBlockState(hitPos);
            // Anything that is not air stops the orb, including liquids such as water.
            if (!hitState.isAir()) {
                hasHit.set(true);
                // Only block impacts light fire; an entity hit does not set the ground ablaze.
                igniteGround(level, hitPos);
                level.sendParticles(ParticleTypes.LAVA,
                        current.x, current.y, current.z, 6, 0.2, 0.2, 0.2, 0.05);
                return;
            }

            // The orb moves only after both checks pass, so the first step tests the start
            // position itself.
            pos.set(current.add(direction));
        }, null, level);
    }

    /**
     * Try to place one fire block next to {@code hitPos}.
     * Prefers the block directly above the impact point, then any adjacent air block.
     */
    private static void igniteGround(ServerLevel level, BlockPos hitPos) {
        // Try directly above first
        BlockPos above = hitPos.above();
        // The side given to canBePlacedAt is picked at random between north and south for the spot
        // above the impact.
        if (level.getBlockState(above).isAir()
                && BaseFireBlock.canBePlacedAt(level, above, level.random.nextFloat() < 0.5F
                        ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH)) {
            // Flag 11 combines neighbour updates, client sync and immediate re-rendering.
            level.setBlock(above, BaseFireBlock.getState(level, above), 11);
            return;
        }

        // Try any adjacent air block
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            // Directions are tried in enum order and the first air neighbour where fire can be
            // placed wins; if none qualifies, no fire is placed.
            BlockPos neighbor = hitPos.relative(dir);
            if (level.getBlockState(neighbor).isAir()
                    && BaseFireBlock.canBePlacedAt(level, neighbor, dir)) {
                level.setBlock(neighbor, BaseFireBlock.getState(level, neighbor), 11);
                return;
            }
        }
    }
}
