/*
 * Strikes one target with lightning, then jumps to further nearby targets with lower damage each
 * time. A player cast picks the nearest living entity inside a cone in front of the eyes, while an
 * NPC cast uses the mob's current attack target. chain() draws a particle arc, deals lightning
 * damage, applies the LIGHTNING property and records the hit. It then schedules the next jump
 * through ServerScheduler onto the nearest entity around the last target that has not been hit
 * yet. One mutable set of hit UUIDs, seeded with the caster, is shared by every jump of a cast, so
 * no entity is struck twice.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ChainLightningAbility extends Ability {

    /**
     * Half-side of the cube searched for the first target, so corner targets can be farther than
     * 16 blocks away.
     */
    private static final float TARGET_RANGE = 16f;
    private static final float CHAIN_RANGE  = 8f;
    /**
     * Allows up to three targets in total: the first one plus two jumps.
     */
    private static final int   MAX_JUMPS    = 2;
    /**
     * Each jump deals 0.6 times the previous damage. For example, a base of 6 gives 6, then 3.6,
     * then 2.16.
     */
    private static final float DAMAGE_FALLOFF = 0.6f;

    private static final DustParticleOptions ARC_BLUE =
            new DustParticleOptions(new Vector3f(0.3f, 0.7f, 1.0f), 0.7f);
    private static final DustParticleOptions ARC_WHITE =
            new DustParticleOptions(new Vector3f(0.9f, 0.95f, 1.0f), 0.4f);
    private static final DustParticleOptions ARC_YELLOW =
            new DustParticleOptions(new Vector3f(1.0f, 0.95f, 0.3f), 0.5f);

    public ChainLightningAbility() {
        super("chain_lightning", 8f, 100, Set.of());
        canBeUsedByNPC = true;
        hasOptimalDistance = true;
        optimalDistance = 10f;
        abilityProperties = Set.of(AbilityProperty.LIGHTNING);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        LivingEntity first = getNearestTarget(player, player.getEyePosition(),
                player.getLookAngle(), level, TARGET_RANGE, Set.of(player.getUUID()));
        if (first == null) return;
        // Set.of is immutable, so it is wrapped in a HashSet because chain() adds each struck
        // target to it.
        chain(player, level, first, getBaseDamage(player), 0, new HashSet<>(Set.of(player.getUUID())));
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        if (!(npc instanceof Mob mob)) return;
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        // The mob's target is used without the cone or range check used for players.
        chain(npc, level, target, getBaseDamage(npc), 0, new HashSet<>(Set.of(npc.getUUID())));
    }

    @Override
    public boolean isSelectable() { return true; }

    private void chain(LivingEntity caster, ServerLevel level,
                       LivingEntity target, float damage,
                       int jumpsCompleted, Set<UUID> hit) {
        // A target that died during the scheduled delay ends the chain there.
        if (target == null || !target.isAlive()) return;

        Vec3 from = caster == null
                ? target.position().add(0, target.getBbHeight() / 2f, 0)
                : getCenter(caster);
        Vec3 to = getCenter(target);

        drawArc(level, from, to);

        // On later jumps the caster parameter is the previous target, so arcs run from target to
        // target and the property applier receives that entity as its source.
        target.hurt(level.damageSources().lightningBolt(), damage);
        AbilityPropertyApplier.apply(AbilityProperty.LIGHTNING, caster, target, level, damage);
        reportHit(target, damage);
        // Recorded after the damage so findChainTarget below excludes this target.
        hit.add(target.getUUID());

        if (jumpsCompleted < MAX_JUMPS) {
            LivingEntity next = findChainTarget(target, level, hit);
            if (next != null) {
                LivingEntity finalTarget = target;
                // The delay is 4 ticks before the first jump and 8 ticks before the second, so
                // they land 4 and 12 ticks after the cast.
                float nextDamage = damage * DAMAGE_FALLOFF;
                int nextJump = jumpsCompleted + 1;
                // Each further jump is delayed by 4 more ticks
                ServerScheduler.scheduleDelayed(4 * (jumpsCompleted + 1),
                        () -> chain(finalTarget, level, next, nextDamage, nextJump, hit), level);
            }
        }
    }

    private static void drawArc(ServerLevel level, Vec3 from, Vec3 to) {
        // Uses four points per block and at least 8 steps. For example, 5 blocks gives 20 steps,
        // and because the loop includes both ends that draws 21 points.
        int steps = (int) Math.max(8, from.distanceTo(to) * 4);
        Random rng = new Random();
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = from.lerp(to, t);

            // Jagged midpoint offset
            double jitter = (1.0 - Math.abs(t - 0.5) * 2.0) * 0.4;
            // The jitter scale is 0 at both endpoints and 0.4 at t = 0.5, so the middle wanders up
            // to ±0.2 on each axis while the ends stay fixed.
            double jx = (rng.nextDouble() - 0.5) * jitter;
            double jy = (rng.nextDouble() - 0.5) * jitter;
            double jz = (rng.nextDouble() - 0.5) * jitter;

            level.sendParticles(ARC_BLUE,
                    point.x + jx, point.y + jy, point.z + jz, 1, 0, 0, 0, 0);
            // The white core sits on the exact line, without jitter, under the offset blue
            // particle.
            level.sendParticles(ARC_WHITE,
                    point.x, point.y, point.z, 1, 0, 0, 0, 0);
            // Occasional yellow flash
            if (rng.nextInt(3) == 0) {
                // Appears at about one point in three, at half the blue offset.
                level.sendParticles(ARC_YELLOW,
                        point.x + jx * 0.5, point.y + jy * 0.5, point.z + jz * 0.5, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Takes living entities in a cube around the eye and keeps those whose normalized direction
     * from the eye has a dot product above 0.6 with the look vector, about 53 degrees off the view
     * axis. It returns the one closest to the caster, or null if none qualifies.
     */
    private static LivingEntity getNearestTarget(LivingEntity caster, Vec3 eye, Vec3 look,
                                                  ServerLevel level, float range, Set<UUID> exclude) {
        return level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(eye.x - range, eye.y - range, eye.z - range,
                                 eye.x + range, eye.y + range, eye.z + range),
                        e -> !exclude.contains(e.getUUID()) && e.isAlive())
                .stream()
                .filter(e -> {
                    Vec3 toTarget = e.position().add(0, e.getBbHeight() / 2f, 0)
                            .subtract(eye).normalize();
                    return toTarget.dot(look) > 0.6;
                })
                .min(Comparator.comparingDouble((LivingEntity e) -> e.distanceTo(caster)))
                .orElse(null);
    }

    /**
     * Unlike the first pick, this has no direction cone: it returns the nearest live, unhit entity
     * in any direction within the 8-block cube.
     */
    private static LivingEntity findChainTarget(LivingEntity from, ServerLevel level, Set<UUID> exclude) {
        Vec3 pos = getCenter(from);
        return level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos.x - CHAIN_RANGE, pos.y - CHAIN_RANGE, pos.z - CHAIN_RANGE,
                                 pos.x + CHAIN_RANGE, pos.y + CHAIN_RANGE, pos.z + CHAIN_RANGE),
                        e -> !exclude.contains(e.getUUID()) && e.isAlive())
                .stream()
                .min(Comparator.comparingDouble((LivingEntity e) -> e.distanceTo(from)))
                .orElse(null);
    }

    private static Vec3 getCenter(LivingEntity e) {
        return e.position().add(0, e.getBbHeight() / 2f, 0);
    }

    /**
     * Uses the attack damage attribute times 3, with a fallback of 2 when the attribute is
     * missing, giving 6.
     */
    private static float getBaseDamage(LivingEntity caster) {
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        return (attr != null ? (float) attr.getValue() : 2f) * 3f;
    }
}
