/*
 * Casts a 120-degree fan of fire in front of the caster. One method draws the particle arc. A
 * separate pass damages each living entity whose mid-height point lies within 6 blocks
 * horizontally and inside that arc. Player and NPC casts share the particle and arc-test code but
 * differ in origin height, damage source and hit reporting. Each target hit also gets the FIRE
 * property effect with the same damage value.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;

import java.util.Set;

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

public class FlameWaveAbility extends Ability {

    private static final float  ARC_DEGREES    = 120f;
    private static final double ARC_RANGE      = 6.0;
    private static final int    PARTICLE_COLUMNS = 18;
    private static final int    PARTICLES_DEEP   = 8;

    private static final DustParticleOptions FLAME_ORANGE =
            new DustParticleOptions(new Vector3f(1f, 0.4f, 0.0f), 1.2f);
    private static final DustParticleOptions FLAME_RED =
            new DustParticleOptions(new Vector3f(1f, 0.1f, 0.0f), 0.9f);
    private static final DustParticleOptions FLAME_YELLOW =
            new DustParticleOptions(new Vector3f(1f, 0.85f, 0.0f), 0.6f);

    public FlameWaveAbility() {
        super("flame_wave", 7.0f, 75, Set.of());
        this.canBeUsedByNPC    = true;
        this.hasOptimalDistance = true;
        this.optimalDistance   = 3.0f; // close-range AoE
        this.abilityProperties = Set.of(AbilityProperty.FIRE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Particles start at half eye height, while damage measures from the eye itself; the
        // damage box spans 2 below to 4 above that origin.
        cast(player, player.getYRot(), player.getEyePosition().subtract(0, player.getEyeHeight() * 0.5, 0), level);
        applyDamage(player, player.getYRot(), player.getEyePosition(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs use half their bounding-box height as the origin for both particles and damage.
        cast(npc, npc.getYRot(), npc.position().add(0, npc.getBbHeight() * 0.5, 0), level);
        applyDamageNPC(npc, npc.getYRot(), level);
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Particle arc ────────────────────────────────────────────

    private static void cast(LivingEntity caster, float yawDeg, Vec3 origin, ServerLevel level) {
        float halfArc = ARC_DEGREES / 2f;

        for (int col = 0; col < PARTICLE_COLUMNS; col++) {
            // Spreads 18 columns evenly across the arc with a step of 120 / 17 ≈ 7.06°, so column
            // 0 sits at −60° and column 17 at +60°.
            float angleDeg = -halfArc + (ARC_DEGREES / (PARTICLE_COLUMNS - 1)) * col;
            float angleRad = (float) Math.toRadians(yawDeg + angleDeg);

            // Minecraft yaw convention: yaw 0 faces +Z and positive yaw turns toward −X, hence the
            // negated sine.
            double dirX = -Math.sin(angleRad);
            double dirZ =  Math.cos(angleRad);

            for (int d = 1; d <= PARTICLES_DEEP; d++) {
                // Depth steps of 6 / 8 = 0.75 blocks, from 0.75 out to the full 6.0.
                double t = (double) d / PARTICLES_DEEP * ARC_RANGE;

                double x = origin.x + dirX * t;
                // Sine height envelope: peaks at half of depth
                double arc = Math.sin((double) d / PARTICLES_DEEP * Math.PI) * 0.8;
                // The arc rises to 0.8 at d = 4 and falls back to origin height at d = 8, since
                // sin(π) is 0.
                double y = origin.y + arc;
                double z = origin.z + dirZ * t;

                // Orange flame core
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.1, 0.15, 0.1, 0.02);
                level.sendParticles(FLAME_ORANGE, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
                // Red glow in the outer half
                if (d > PARTICLES_DEEP / 2) {
                    // Integer division makes PARTICLES_DEEP / 2 equal 4, so red appears for d = 5
                    // to 8.
                    level.sendParticles(FLAME_RED, x, y + 0.1, z, 1, 0.08, 0.08, 0.08, 0.0);
                }
                // Yellow wisps near the caster
                if (d <= 3) {
                    // Yellow covers the first three depth steps, from 0.75 to 2.25 blocks out.
                    level.sendParticles(FLAME_YELLOW, x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
                }
                // Smoke at arc tip
                if (d == PARTICLES_DEEP) {
                    level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.3, z,
                            2, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
    }

    // ── Damage ──────────────────────────────────────────────────

    private void applyDamage(Player caster, float yawDeg, Vec3 origin, ServerLevel level) {
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // The attack damage attribute is doubled. Entities without the attribute fall back to 2.0,
        // giving 4.0.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * 2.0f;

        // The box is only a coarse filter; inArc decides, testing each target's mid-height point.
        level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin.x - ARC_RANGE, origin.y - 2, origin.z - ARC_RANGE,
                         origin.x + ARC_RANGE, origin.y + 4, origin.z + ARC_RANGE),
                e -> e != caster && e.isAlive() && inArc(origin, yawDeg, e.position().add(0, e.getBbHeight() / 2f, 0)))
        .forEach(target -> {
            target.hurt(level.damageSources().playerAttack(caster), damage);
            reportHit(target, damage);
            // Gets the dealt damage along with caster and target for the fire property's own
            // effect.
            AbilityPropertyApplier.apply(AbilityProperty.FIRE, caster, target, level, damage);
        });
    }

    /** NPC variant: mob attack source, no hit reporting */
    private void applyDamageNPC(LivingEntity caster, float yawDeg, ServerLevel level) {
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // Same doubling and 4.0 fallback as the player path.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * 2.0f;
        Vec3 origin = caster.position().add(0, caster.getBbHeight() * 0.5, 0);

        level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(origin.x - ARC_RANGE, origin.y - 2, origin.z - ARC_RANGE,
                         origin.x + ARC_RANGE, origin.y + 4, origin.z + ARC_RANGE),
                e -> e != caster && e.isAlive() && inArc(origin, yawDeg, e.position().add(0, e.getBbHeight() / 2f, 0)))
        .forEach(target -> {
            target.hurt(level.damageSources().mobAttack(caster), damage);
            AbilityPropertyApplier.apply(AbilityProperty.FIRE, caster, target, level, damage);
        });
    }

    private static boolean inArc(Vec3 origin, float yawDeg, Vec3 point) {
        Vec3 toTarget = point.subtract(origin);
        double dist = toTarget.horizontalDistance();
        // Only horizontal distance counts. Points within 0.1 blocks horizontally are rejected
        // because their flattened direction is near zero and gives no usable angle.
        if (dist > ARC_RANGE || dist < 0.1) return false;

        float yawRad = (float) Math.toRadians(yawDeg);
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        Vec3 toFlat  = new Vec3(toTarget.x, 0, toTarget.z).normalize();
        // The dot product of two horizontal unit vectors is the cosine of the angle between the
        // facing and the target.
        double dot = forward.dot(toFlat);

        double halfArcCos = Math.cos(Math.toRadians(ARC_DEGREES / 2.0));
        // cos 60° is 0.5, so a target 45° off-axis (0.707) passes and one at 70° (0.342) does not.
        return dot >= halfArcCos;
    }
}
