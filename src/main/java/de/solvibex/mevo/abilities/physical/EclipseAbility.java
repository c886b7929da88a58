/*
 * Draws a half-circle slash of particles in front of the caster, then damages living entities in
 * that front half within 2.5 blocks. The player version centres everything one block above the
 * feet. It uses the horizontal look direction, scales damage by the equipment multiplier, reports
 * each hit and may apply bleeding. The NPC version aims along the line from the mob to its target.
 * It hits nearby entities in that half with the flat base damage.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.effect.BleedHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EclipseAbility extends SelectableAbility {

    private static final double ARC_RANGE  = 2.5;
    private static final double ARC_DEGREES = 180.0;
    /**
     * Base damage per hit before the equipment multiplier.
     */
    private static final float  DAMAGE      = 2.3f;

    // Slash particle: wide pale-blue moon arc
    private static final DustParticleOptions SLASH_PARTICLE = new DustParticleOptions(
            new Vector3f(0.70f, 0.75f, 1.00f), 1.6f);
    /**
     * Smaller, lighter dust drawn at 60% of the range to fill the inside of the arc.
     */
    private static final DustParticleOptions SLASH_INNER = new DustParticleOptions(
            new Vector3f(0.90f, 0.90f, 1.00f), 0.9f);

    public EclipseAbility() {
        super("eclipse", 8f, 70, Set.of());
        this.requiredWeaponTypes = Set.of(WeaponType.SWORD, WeaponType.TRIDENT);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 look = sp.getLookAngle();
        // The vertical component is dropped so the arc stays level however far the player looks up
        // or down.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        // Rotates the flat direction by 90 degrees in the horizontal plane; together with flat it
        // spans the arc.
        Vec3 perp = new Vec3(-flat.z, 0, flat.x);
        double halfArc = Math.toRadians(ARC_DEGREES / 2.0);

        // ── Particle arc in front of player ───────────────────────────
        int steps = 24;
        // Collects UUIDs in the damage pass so an entity listed more than once is hurt only once.
        Set<UUID> alreadyHit = new HashSet<>();

        for (int i = 0; i <= steps; i++) {
            double t     = (double) i / steps;
            // Sweeps from -90 to +90 degrees around the look direction; e.g. i = 12 of 24 gives t
            // = 0.5 and angle 0, straight ahead.
            double angle = -halfArc + t * ARC_DEGREES * Math.PI / 180.0;
            double cos   = Math.cos(angle);
            double sin   = Math.sin(angle);
            Vec3   arcDir = new Vec3(
                    flat.x * cos + perp.x * sin, 0,
                    flat.z * cos + perp.z * sin).normalize();
            // Each arc point sits ARC_RANGE blocks out at one block above the feet.
            Vec3 outer = sp.position().add(0, 1.0, 0).add(arcDir.scale(ARC_RANGE));
            // Outer bright slash — small vertical slice only, no sweep cloud
            level.sendParticles(SLASH_PARTICLE, outer.x, outer.y, outer.z, 1, 0, 0, 0, 0);
            level.sendParticles(SLASH_PARTICLE, outer.x, outer.y + 0.4, outer.z, 1, 0, 0, 0, 0);
            level.sendParticles(SLASH_PARTICLE, outer.x, outer.y - 0.4, outer.z, 1, 0, 0, 0, 0);
            // Inner wash
            Vec3 mid = sp.position().add(0, 1.0, 0).add(arcDir.scale(ARC_RANGE * 0.6));
            level.sendParticles(SLASH_INNER, mid.x, mid.y, mid.z, 1, 0, 0, 0, 0);
            // Small sweep at the outer tip only
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, outer.x, outer.y, outer.z,
                    1, 0.05, 0.05, 0.05, 0.0);
        }

        // ── Damage pass ───────────────────────────────────────────────
        Vec3     origin  = sp.position().add(0, 1.0, 0);
        // An axis-aligned 5 by 4 by 5 box that only preselects candidates; the exact range and
        // facing checks follow.
        AABB box = new AABB(
                origin.x - ARC_RANGE,       origin.y - 1.5, origin.z - ARC_RANGE,
                origin.x + ARC_RANGE,       origin.y + 2.5, origin.z + ARC_RANGE);

        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class, box,
                e -> e != sp && e.isAlive());

        targets.forEach(e -> {
            if (alreadyHit.contains(e.getUUID())) return;
            // Measured to the entity's vertical centre. The 3D distance lets a box member that is
            // high above or below still fall out of range.
            Vec3 toEntity = e.position().add(0, e.getBbHeight() / 2.0f, 0).subtract(origin);
            double dist   = toEntity.length();
            if (dist > ARC_RANGE) return;
            Vec3   flatToEntity = new Vec3(toEntity.x, 0, toEntity.z).normalize();
            // A dot product of at least 0 means within 90 degrees of the look direction
            // horizontally, matching the 180-degree arc.
            double dot = flatToEntity.dot(flat);
            if (dot < 0) return; // behind the player, outside the front half-circle
            alreadyHit.add(e.getUUID());

            // Attributed to the player as a player attack, with damage scaled by the player's
            // equipment multiplier.
            e.hurt(level.damageSources().playerAttack(sp), DAMAGE * getEquipmentDamageMultiplier(sp));
            reportHit(e, DAMAGE);
            // Each damaged entity independently has about a one-in-three chance of bleeding.
            if (Math.random() < 0.33) BleedHelper.apply(e);
        });
    }

    @Override
    public void executeAsNPC(LivingEntity mob, ServerLevel level) {
        if (!(mob instanceof Mob target)) return;
        LivingEntity t = target.getTarget();
        if (t == null) return;
        // Points from the mob toward its target; only its horizontal part matters, since toEntity
        // below has no vertical part.
        Vec3 flat = mob.position().subtract(t.position()).normalize().scale(-1);
        Vec3 perp = new Vec3(-flat.z, 0, flat.x);
        double halfArc = Math.toRadians(ARC_DEGREES / 2.0);

        level.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(ARC_RANGE),
                        e -> e != mob && e.isAlive())
                .forEach(e -> {
                    Vec3 toEntity = new Vec3(e.getX() - mob.getX(), 0, e.getZ() - mob.getZ()).normalize();
                    double dot = toEntity.dot(flat);
                    // cos of the 90-degree half arc is about 0, so this keeps entities in the
                    // front half. There is no distance check beyond the inflated bounding box, and
                    // damage is not scaled.
                    if (dot >= Math.cos(halfArc)) e.hurt(level.damageSources().mobAttack(mob), DAMAGE);
                });
    }
}
