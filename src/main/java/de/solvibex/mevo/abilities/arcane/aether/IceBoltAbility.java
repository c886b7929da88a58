/*
 * Fires an ice projectile whose state sits in atomic holders updated by a scheduled task. Each run
 * draws particles and damages the first living entity near the bolt. If no entity is near, it
 * freezes the first non-air block or water the bolt enters; otherwise it moves the bolt one step.
 * Any hit sets the flag that turns the remaining runs into no-ops. Players and NPCs share the same
 * path, and damage scales with the shooter's attack attribute.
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
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Ice Bolt — base ice bolt.
 *
 * The bolt travels in a straight line until it hits:
 * • Any living entity (damage)
 * • Any non-air block → freezes it (see freezeBlock)
 * • Water → turns to ice
 *
 * Freeze effect on block:
 *   – Water → ice block
 *   – Any other block → adjacent water turns to ice, snow layer placed above if air
 */
public class IceBoltAbility extends Ability {

    private static final float  DAMAGE_MULTIPLIER = 2.0f;
    /**
     * Blocks per run. At one run per tick over MAX_TICKS = 80, the bolt reaches about 80 × 0.85 =
     * 68 blocks.
     */
    private static final double ORB_SPEED         = 0.85;
    /**
     * Half-width of the hit cube, so entities are tested in a 2-block box centred on the bolt.
     */
    private static final float  HIT_RADIUS        = 1.0f;
    private static final int    MAX_TICKS         = 80;

    private static final DustParticleOptions BOLT_PARTICLE =
            new DustParticleOptions(new Vector3f(0.75f, 0.95f, 1.0f), 1.2f);
    private static final DustParticleOptions BOLT_PARTICLE_WHITE =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.8f);

    public IceBoltAbility() {
        super("ice_bolt", 1.5f, 15, Set.of());
        this.canBeUsedByNPC    = true;
        this.hasOptimalDistance = true;
        this.optimalDistance   = 10.0f;
        this.abilityProperties = Set.of(AbilityProperty.ICE);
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
    public boolean isSelectable() { return true; }

    private void shoot(LivingEntity shooter, ServerLevel level) {
        AttributeInstance attr = shooter.getAttribute(Attributes.ATTACK_DAMAGE);
        // Fixed when the bolt is fired: attack damage × 2, or 2.0 × 2 = 4.0 when the shooter has
        // no such attribute.
        final float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

        // The bolt spawns one block ahead of the eyes. The step vector is taken once, so later
        // head movement does not steer it.
        final Vec3 startPos   = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        final Vec3 direction  = shooter.getLookAngle().normalize().scale(ORB_SPEED);

        // Mutable holders so the lambda can update them
        final AtomicReference<Vec3>  pos    = new AtomicReference<>(startPos);
        final AtomicBoolean          hasHit = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 1, MAX_TICKS, () -> {
            // Once a hit is recorded, every later run returns here at once.
            if (hasHit.get()) return;

            Vec3 current = pos.get();

            // Particles are drawn before the checks, so the bolt is visible in the cell it hits.
            level.sendParticles(BOLT_PARTICLE, current.x, current.y, current.z,
                    3, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(BOLT_PARTICLE_WHITE, current.x, current.y, current.z,
                    2, 0.05, 0.05, 0.05, 0.0);

            // Entity hit check
            AABB  hitBox  = new AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);
            List<LivingEntity> targets = level.getEntitiesOfClass(
                    LivingEntity.class, hitBox,
                    e -> e != shooter && e.isAlive());

            if (!targets.isEmpty()) {
                // Only the first entity in the returned list is struck, even when several overlap
                // the box.
                LivingEntity target = targets.get(0);
                // The mobAttack source is used for players and NPCs alike.
                target.hurt(level.damageSources().mobAttack(shooter), damage);
                reportHit(target, damage);
                hasHit.set(true);
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        current.x, current.y, current.z, 12, 0.3, 0.3, 0.3, 0.05);
                return;
            }

            // Block hit check
            BlockPos hitPos  = BlockPos.containing(current);
            BlockState hitState = level.getBlockState(hitPos);

            // Water blocks have non-air states, so they land here, and freezeBlock turns them to
            // ice.
            if (!hitState.isAir()) {
                hasHit.set(true);
                freezeBlock(level, hitPos, hitState);
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        current.x, current.y, current.z, 8, 0.2, 0.2, 0.2, 0.03);
                return;
            }

            // Also freeze water at the bolt's position
            FluidState fluidState = level.getFluidState(hitPos);
            // Covers a cell whose block state is air but whose fluid is water; the cell becomes
            // plain ice.
            if (fluidState.is(Fluids.WATER) || fluidState.is(Fluids.FLOWING_WATER)) {
                hasHit.set(true);
                // Flag 3 both notifies neighbours and sends the change to clients.
                level.setBlock(hitPos, Blocks.ICE.defaultBlockState(), 3);
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        current.x, current.y, current.z, 8, 0.2, 0.2, 0.2, 0.03);
                return;
            }

            // Moving only after the checks means the first run tests startPos itself.
            pos.set(current.add(direction));

        }, null, level);
    }

    /**
     * Freezes the block at `pos`:
     * - If it is water → ice
     * - Any other block → surrounding water turns to ice, and air above → snow layer
     */
    private static void freezeBlock(ServerLevel level, BlockPos pos, BlockState state) {
        // Blocks.WATER matches every water level, not only sources, and the early return skips the
        // snow step.
        if (state.is(Blocks.WATER)) {
            level.setBlock(pos, Blocks.ICE.defaultBlockState(), 3);
            return;
        } else {
            // Freeze surrounding water blocks
            for (Direction dir : Direction.values()) {
                // Direction.values() covers all six faces, so water above, below and on each side
                // freezes.
                BlockPos neighbor = pos.relative(dir);
                BlockState neighborState = level.getBlockState(neighbor);
                if (neighborState.is(Blocks.WATER)) {
                    level.setBlock(neighbor, Blocks.ICE.defaultBlockState(), 3);
                }
            }
        }
        // Place snow on top if there's air directly above
        BlockPos above = pos.above();
        // Snow goes only into air, so an existing block above is never replaced.
        if (level.getBlockState(above).isAir()) {
            level.setBlock(above, Blocks.SNOW.defaultBlockState(), 3);
        }
    }
}
