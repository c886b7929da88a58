/*
 * Fires a particle orb from a player or an NPC. Both execute entry points call the shared shoot
 * method. That method schedules a repeating server task that moves the orb forward each run until
 * it touches a living entity or enters a non-air block. The orb's position and hit flag are
 * captured by the task's lambda, so each run reads and updates them, and each shot keeps its own
 * copy.
 */
package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Projectile-based single-target magical attack.
 * Fires a glowing cyan orb that travels in the shooter's look direction.
 * Damage = 2× the wielder's attack damage attribute.
 */
public class ManaShootAbility extends Ability {

    private static final float DAMAGE_MULTIPLIER = 2.0f;
    private static final double ORB_SPEED = 0.8;    // blocks/tick
    private static final float HIT_RADIUS = 1.2f;
    private static final int MAX_TICKS = 100;

    private static final DustParticleOptions ORB_PARTICLE =
            new DustParticleOptions(new Vector3f(0.53333336f, 0.89411765f, 0.9490196f), 1.0f);

    public ManaShootAbility() {
        super("mana_shoot", 1.0f, 10, Set.of());
        this.hasOptimalDistance = true;
        this.optimalDistance = 10.0f;
        this.abilityProperties = Set.of(AbilityProperty.ARCANE);
        this.canBeUsedByNPC = true;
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

    // ── Shared projectile logic ────────────────────────────────────────────

    private void shoot(LivingEntity shooter, ServerLevel level) {
        // Read attack damage attribute; fallback 2 when the attribute is missing.
        AttributeInstance attr = shooter.getAttribute(Attributes.ATTACK_DAMAGE);
        // A missing attribute falls back to 2, giving 4 damage; an attack damage of 3 gives 6.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

        // Spawn slightly in front of the shooter so we don't immediately hit ourselves
        Vec3 eye  = shooter.getEyePosition();
        // Normalising makes the spawn offset exactly one block and each step exactly ORB_SPEED
        // long.
        Vec3 look = shooter.getLookAngle().normalize();
        // A lambda can only capture effectively final locals, so the moving position is kept in an
        // AtomicReference that each run replaces.
        AtomicReference<Vec3> pos   = new AtomicReference<>(eye.add(look));
        Vec3 vel  = look.scale(ORB_SPEED);
        // Once this flag is set, every later run returns at once, so one shot damages at most one
        // target.
        AtomicBoolean hasHit = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 1, MAX_TICKS, () -> {
            if (hasHit.get()) return;
            Vec3 current = pos.get();

            // Spawn a trail of particles
            level.sendParticles(ORB_PARTICLE,
                    current.x, current.y, current.z,
                    3, 0.1, 0.1, 0.1, 0.0);

            // ── Hit detection — living entities first ──────────────────────
            AABB hitAABB = new AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);

            // The box is a cube with half-side HIT_RADIUS. Each 0.8-block step is shorter than the
            // box's 2.4-block width, so an entity near the flight line is not stepped over. The
            // shooter and dead entities are excluded.
            List<LivingEntity> targets =
                    level.getEntitiesOfClass(LivingEntity.class, hitAABB,
                            e -> e != shooter && e.isAlive());

            if (!targets.isEmpty()) {
                // The first entry in the query result is hit; it is not necessarily the nearest.
                LivingEntity target = targets.get(0);
                target.hurt(level.damageSources().mobAttack(shooter), damage);
                reportHit(target, damage);
                hasHit.set(true);
                // Impact burst
                level.sendParticles(ParticleTypes.EXPLOSION,
                        current.x, current.y, current.z, 1, 0.0, 0.0, 0.0, 0.0);
                // Returning here skips the position update, so the impact stays where it was
                // drawn.
                return;
            }

            // ── Block hit ──────────────────────────────────────────────────
            if (!level.getBlockState(BlockPos.containing(current)).isAir()) {
                // The block check tests only the orb's centre point, not the whole hit box.
                hasHit.set(true);
                level.sendParticles(ParticleTypes.POOF,
                        current.x, current.y, current.z, 5, 0.2, 0.2, 0.2, 0.05);
                return;
            }

            // Each run moves 0.8 blocks, so 100 runs would cover about 80 blocks.
            pos.set(current.add(vel));
        }, null, level);
    }
}
