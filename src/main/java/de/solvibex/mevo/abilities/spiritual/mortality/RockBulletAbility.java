/*
 * Fires a stone bolt simulated by a repeating scheduled task rather than a projectile entity. The
 * task is scheduled for up to MAX_TICKS. Each run draws particles at the bolt's current point and
 * damages the first living entity within HIT_RADIUS. Otherwise it stops on any non-air block, or
 * advances by ORB_SPEED. The position and hit flag are shared between runs through atomic holders.
 * Once the flag is set, the remaining runs return at once.
 */
package de.solvibex.mevo.abilities.spiritual.mortality;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Rock Bullet.
 * Fires a stone projectile that travels in a straight line and deals increased damage
 * on impact (350% of normal attack damage).
 * Costs 15 SP.
 */
public class RockBulletAbility extends Ability {

    /**
     * Damage is 3.5 times attack damage, so 4 attack damage deals 14.
     */
    private static final float DAMAGE_MULTIPLIER = 3.5f;
    /**
     * Distance per tick; over MAX_TICKS runs the bolt covers at most 80 × 0.7 = 56 blocks.
     */
    private static final double ORB_SPEED = 0.7;
    /**
     * Half-width of the hit cube, which makes a target check area about 2.2 blocks wide.
     */
    private static final float HIT_RADIUS = 1.10f;
    /** Max ticks the bolt can fly before dissipating. */
    private static final int MAX_TICKS = 80;

    private static final DustParticleOptions BOLT_PARTICLE =
            new DustParticleOptions(new Vector3f(0.55f, 0.50f, 0.44f), 1.4f);
    private static final DustParticleOptions BOLT_PARTICLE_DARK =
            new DustParticleOptions(new Vector3f(0.35f, 0.30f, 0.25f), 1.0f);

    public RockBulletAbility() {
        super("rock_bullet", 1.5f, 15, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 10f;
        this.abilityProperties = Set.of(AbilityProperty.EARTH);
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
        // Without an attack damage attribute the base is 2.0, so the bolt deals 7.0.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;
        // The bolt starts one block in front of the eyes, which keeps the shooter's own head out
        // of the first checks.
        Vec3 startPos = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        Vec3 direction = shooter.getLookAngle().normalize().scale(ORB_SPEED);
        // The lambda can only capture effectively final locals, so the mutable position and hit
        // state live in atomic holders shared by all runs.
        AtomicReference<Vec3> pos = new AtomicReference<>(startPos);
        AtomicBoolean hasHit = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 1, MAX_TICKS, () -> {
            // No cancellation is used, so runs after a hit just return immediately.
            if (hasHit.get()) return;
            Vec3 current = pos.get();

            level.sendParticles(BOLT_PARTICLE, current.x, current.y, current.z, 5, 0.04, 0.04, 0.04, 0.0);
            // A stone chip is added only on game ticks divisible by 3, giving a sparser secondary
            // trail.
            if (level.getGameTime() % 3 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        current.x, current.y, current.z, 1, 0, 0, 0, 0);
            }

            AABB hitBox = new AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);
            // The shooter and dead entities are filtered out, so the bolt cannot hit the entity
            // that fired it.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != shooter && e.isAlive());

            if (!targets.isEmpty()) {
                // Only one target is damaged: the first entry the query returns, not necessarily
                // the nearest one.
                LivingEntity target = targets.get(0);
                // The damage is credited to the shooter as a mob attack.
                target.hurt(level.damageSources().mobAttack(shooter), damage);
                reportHit(target, damage);
                // Setting the flag before returning ends the bolt for all later scheduled runs.
                hasHit.set(true);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        current.x, current.y, current.z, 12, 0.3, 0.3, 0.3, 0.1);
                level.sendParticles(BOLT_PARTICLE_DARK,
                        current.x, current.y, current.z, 6, 0.2, 0.2, 0.2, 0.0);
                return;
            }

            // The entity check runs before the block check, so a target standing against a wall is
            // still hit.
            BlockPos hitPos = BlockPos.containing(current);
            // Any non-air block stops the bolt, including fluids such as water.
            if (!level.getBlockState(hitPos).isAir()) {
                hasHit.set(true);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(hitPos)),
                        current.x, current.y, current.z, 10, 0.2, 0.2, 0.2, 0.05);
                return;
            }
            // The bolt advances only after both checks, so the first run tests the start position
            // itself.
            pos.set(current.add(direction));
        }, null, level);
    }
}
