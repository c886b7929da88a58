/*
 * Fires a wind bolt for players and NPCs without spawning an entity. shoot scales the shooter's
 * attack damage, then a scheduled per-tick task draws the bolt and checks a cube around its point,
 * first for living entities and then for a non-air block; if neither is found, the point moves one
 * step. A hit in either check sets hasHit, after which every run returns at once, so at most one
 * entity is damaged per shot.
 */
package de.solvibex.mevo.abilities.spiritual.death;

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
 * Wind Bullet – air bolt.
 * Moves fast (magic projectile, ignores gravity) and disappears after ~4 seconds.
 * Each tick it samples entities within a small box around the bolt;
 * the first living hit takes damage and the bullet dissipates.
 */
public class WindBulletAbility extends Ability {

    private static final float DAMAGE_MULTIPLIER = 1.8f;
    private static final double ORB_SPEED = 1.1;   // blocks per tick
    /**
     * Half-width of the cube hit box, so each check spans 2 × 2 × 2 blocks around the bolt.
     */
    private static final float HIT_RADIUS = 1.0f;
    private static final int MAX_TICKS = 80;  // ~4 s before self-removal

    private static final DustParticleOptions BOLT_PARTICLE_WHITE =
        new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.1f);
    private static final DustParticleOptions BOLT_PARTICLE_GREY =
        new DustParticleOptions(new Vector3f(0.75f, 0.78f, 0.80f), 0.9f);

    public WindBulletAbility() {
        super("wind_bullet", 1.5f, 15, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 9.0f;
        this.abilityProperties = Set.of(AbilityProperty.WIND);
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
        // Falls back to 2.0 when the shooter lacks the attribute, giving 2.0 × 1.8 = 3.6 damage.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

        Vec3 startPos = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        Vec3 direction = shooter.getLookAngle().normalize().scale(ORB_SPEED);

        // Atomic holders give the lambda mutable position and hit state, since captured locals
        // must be effectively final.
        AtomicReference<Vec3> pos = new AtomicReference<>(startPos);
        AtomicBoolean hasHit = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 1, MAX_TICKS, () -> {
            // Once hasHit is set, every later run returns here, so the bolt neither moves nor hits
            // again.
            if (hasHit.get()) return;

            Vec3 current = pos.get();
            // Bold, whirling compact bolt
            level.sendParticles(BOLT_PARTICLE_WHITE,
                current.x, current.y, current.z, 4, 0.06, 0.06, 0.06, 0.0);
            level.sendParticles(BOLT_PARTICLE_GREY,
                current.x, current.y, current.z, 2, 0.06, 0.06, 0.06, 0.0);
            // Cloud puffs appear only on even game ticks, thinning the trail.
            if (level.getGameTime() % 2 == 0) {
                level.sendParticles(ParticleTypes.CLOUD,
                    current.x, current.y, current.z, 1, 0.0, 0.0, 0.0, 0.0);
            }

            AABB hitBox = new AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitBox,
                    e -> e != shooter && e.isAlive());
            if (!targets.isEmpty()) {
                // Takes the first entity in list order, not necessarily the nearest, and only that
                // one is damaged.
                LivingEntity target = targets.get(0);
                // mobAttack takes any LivingEntity, so the same damage source works for player and
                // NPC shooters.
                target.hurt(level.damageSources().mobAttack(shooter), damage);
                reportHit(target, damage);
                hasHit.set(true);
                // Impact: wind burst – bigger, more kinetic
                level.sendParticles(ParticleTypes.CLOUD,
                    current.x, current.y, current.z, 10, 0.3, 0.3, 0.3, 0.08);
                level.sendParticles(BOLT_PARTICLE_WHITE,
                    current.x, current.y, current.z, 8, 0.25, 0.25, 0.25, 0.0);
                return;
            }
            // Also check if hit a solid block
            BlockPos hitPos = BlockPos.containing(current);
            // Any non-air block counts, including liquids, and ends the bolt without damage.
            if (!level.getBlockState(hitPos).isAir()) {
                hasHit.set(true);
                level.sendParticles(ParticleTypes.CLOUD,
                    current.x, current.y, current.z, 8, 0.2, 0.2, 0.2, 0.06);
                level.sendParticles(BOLT_PARTICLE_GREY,
                    current.x, current.y, current.z, 6, 0.2, 0.2, 0.2, 0.0);
                return;
            }
            // Advances only when neither check hit, by ORB_SPEED blocks along the look direction
            // fixed at launch.
            pos.set(current.add(direction));
        }, null, level);
    }
}
