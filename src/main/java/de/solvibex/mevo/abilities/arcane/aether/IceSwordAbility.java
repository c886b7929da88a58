/*
 * Makes three ice swords appear one after another in a line along the caster's horizontal facing.
 * Each sword hits every living entity in its box once when it appears, then stays visible as
 * redrawn particles. The player path (execute) and the NPC path (executeAsNPC) both turn their
 * facing into a flat direction and pass it to erupt. erupt works out the damage and each sword's
 * tilted "up" vector at cast time, then schedules spawnSword with ServerScheduler. spawnSword
 * deals the hit, applies ICE and slowness, and schedules drawSword to keep the shape visible.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class IceSwordAbility extends Ability {

    /**
     * Swords sit SWORD_SPACING apart, starting 1.5 blocks ahead of the caster, so they land at
     * 1.5, 2.7 and 3.9 blocks along the flat direction.
     */
    private static final int   SWORD_COUNT    = 3;
    private static final double SWORD_SPACING = 1.2;
    /**
     * Sword i is scheduled after i * SWORD_INTERVAL ticks, so the three appear at ticks 0, 5 and
     * 10.
     */
    private static final int   SWORD_INTERVAL = 5;   // ticks between swords
    /**
     * Also used as the slowness duration applied to each target in spawnSword.
     */
    private static final int   SWORD_LINGER   = 40;  // ticks each sword stays
    /**
     * Horizontal half-width of the hit box; vertically the box runs from 0.5 below to 2.5 above
     * the sword base.
     */
    private static final float SWORD_RADIUS   = 1.2f;
    private static final float DAMAGE_MULT    = 2.0f; // Double the caster's melee attack dmg

    // ── Particle palette ────────────────────────────────────────────────────
    // ice-blue crystal blade
    private static final DustParticleOptions BLADE     = new DustParticleOptions(new Vector3f(0.55f, 0.88f, 1.00f), 0.8f);
    private static final DustParticleOptions BLADE_EDGE= new DustParticleOptions(new Vector3f(0.85f, 0.97f, 1.00f), 0.5f);
    private static final DustParticleOptions CORE      = new DustParticleOptions(new Vector3f(1.00f, 1.00f, 1.00f), 0.4f);
    // handle + guard
    private static final DustParticleOptions HANDLE    = new DustParticleOptions(new Vector3f(0.20f, 0.40f, 0.70f), 0.7f);
    private static final DustParticleOptions GUARD     = new DustParticleOptions(new Vector3f(0.50f, 0.60f, 0.80f), 0.7f);

    public IceSwordAbility() {
        super("ice_sword", 7.0f, 85, Set.of());
        this.canBeUsedByNPC      = true;
        this.hasOptimalDistance  = true;
        this.optimalDistance     = 5.0f;
        this.abilityProperties   = Set.of(AbilityProperty.ICE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Dropping the vertical part of the look vector keeps the swords on a line at the caster's
        // height, whatever the pitch.
        Vec3 flatDir = flatLook(player.getLookAngle());
        erupt(player, level, player.position().add(flatDir.scale(1.5)), flatDir);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // Only a Mob with a current target can cast, and it aims horizontally at that target
        // rather than along its own look angle.
        if (!(npc instanceof Mob mob) || mob.getTarget() == null) return;
        Vec3 flatDir = flatLook(mob.getTarget().position().subtract(npc.position()));
        erupt(npc, level, npc.position().add(flatDir.scale(1.5)), flatDir);
    }

    @Override public boolean isSelectable() { return true; }

    // ── Core: SWORD_COUNT sequential erupting swords ────────────────────────

    // Per-sword: {forward tilt, lateral lean}
    private static final double[][] SWORD_TILTS = {
            {  0.0, -20.0 },   // lateral lean -20°
            {  0.0,  20.0 },   // lateral lean +20°
            {-20.0,   0.0 },   // forward tilt -20°
    };

    /**
     * Damage is read once here and captured by every scheduled sword, so attribute changes during
     * the 10-tick spread do not affect later swords.
     */
    private void erupt(LivingEntity caster, ServerLevel level, Vec3 start, Vec3 dir) {
        float damage = getDamage(caster);
        // Side axis for forward tilt, dir axis for lateral lean
        Vec3 perpAxis = new Vec3(-dir.z, 0.0, dir.x).normalize();
        Vec3 dirAxis  = dir.normalize();

        for (int i = 0; i < SWORD_COUNT; i++) {
            final int    idx   = i;
            final Vec3   pos   = start.add(dir.scale(SWORD_SPACING * idx));
            final int    delay = idx * SWORD_INTERVAL;

            // Any sword index beyond the tilt table stands straight up.
            double[] tilts = idx < SWORD_TILTS.length ? SWORD_TILTS[idx] : new double[]{0, 0};
            // World up is first tilted about the side axis and then leaned about the facing axis;
            // each table row sets only one of the two angles.
            Vec3 step1 = rotateAroundAxis(new Vec3(0, 1, 0), perpAxis, Math.toRadians(tilts[0]));
            final Vec3 finalUp = rotateAroundAxis(step1, dirAxis, Math.toRadians(tilts[1]));

            ServerScheduler.scheduleDelayed(delay,
                    () -> spawnSword(caster, level, pos, dir, finalUp, damage), level);
        }
    }

    /**
     * Rodrigues rotation, which assumes axis has unit length. Example: (0,1,0) about (1,0,0) by
     * 90° gives cos 0 and sin 1, a cross product of (0,0,1) and a dot of 0, so the result is
     * (0,0,1).
     */
    private static Vec3 rotateAroundAxis(Vec3 v, Vec3 axis, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return v.scale(cos)
                .add(axis.cross(v).scale(sin))
                .add(axis.scale(axis.dot(v) * (1.0 - cos)));
    }

    private void spawnSword(LivingEntity caster, ServerLevel level, Vec3 pos, Vec3 dir, Vec3 up, float damage) {
        // Shatter burst on emergence
        level.sendParticles(ParticleTypes.SNOWFLAKE,         pos.x, pos.y + 0.3, pos.z, 6, 0.2, 0.1, 0.2, 0.04);
        level.sendParticles(ParticleTypes.ITEM_SNOWBALL,      pos.x, pos.y + 0.3, pos.z, 4, 0.2, 0.1, 0.2, 0.08);

        // One-time hit
        level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos.x - SWORD_RADIUS, pos.y - 0.5, pos.z - SWORD_RADIUS,
                                pos.x + SWORD_RADIUS, pos.y + 2.5, pos.z + SWORD_RADIUS),
                        e -> e != caster && e.isAlive())
                .forEach(target -> {
                    target.hurt(level.damageSources().mobAttack(caster), damage);
                    AbilityPropertyApplier.apply(AbilityProperty.ICE, caster, target, level, damage);
                    // Slowness amplifier 1 (level II) lasts SWORD_LINGER ticks and is shown with
                    // particles and an icon.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SWORD_LINGER, 1, false, true, true));
                });

        // The sword exists only as particles, so drawSword is resent on a schedule for a span of
        // SWORD_LINGER.
        ServerScheduler.scheduleForDuration(0, 2, SWORD_LINGER,
                () -> drawSword(level, pos, dir, up));
    }

    // ── Ice sword shape ──────────────────────────────────────────────────────
    // up  = emergence direction
    // perp = perpendicular to the horizontal look
    //
    //  guard:   ========  (crossguard, wide)
    //  blade:   | | ...  (centre line + 2 edge lines, across body)
    //  handle:  ||  |    (shaft going down)
    //
    private static void drawSword(ServerLevel level, Vec3 base, Vec3 dir, Vec3 up) {
        // Edges and guard spread along this horizontal side vector, not along the tilted up
        // vector, so the guard stays level on leaning swords.
        Vec3 perp = new Vec3(-dir.z, 0.0, dir.x).normalize();

        // Blade flat centre line
        int bladeSteps = 7;
        for (int i = 0; i < bladeSteps; i++) {
            // Seven points spaced 1.7/6 ≈ 0.283 apart, from 0.5 up to 2.2 along up.
            double t = 0.5 + (1.7 / (bladeSteps - 1)) * i;
            Vec3 p = base.add(up.scale(t));
            level.sendParticles(BLADE, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
            // core bright line down the blade centre (lower half only)
            if (i < bladeSteps / 2)
                level.sendParticles(CORE, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
            // flat edges (±0.08 across)
            Vec3 e1 = p.add(perp.scale(0.08));
            Vec3 e2 = p.subtract(perp.scale(0.08));
            level.sendParticles(BLADE_EDGE, e1.x, e1.y, e1.z, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(BLADE_EDGE, e2.x, e2.y, e2.z, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Tip — single bright particle
        Vec3 tip = base.add(up.scale(2.25));
        level.sendParticles(CORE, tip.x, tip.y, tip.z, 1, 0.02, 0.02, 0.02, 0.0);

        // Crossguard — wide horizontal bar at blade/handle junction
        Vec3 guardBase = base.add(up.scale(0.4));
        // Steps run -0.35, -0.23, -0.11, 0.01, 0.13, 0.25; the next value, 0.37, ends the loop, so
        // six guard points are drawn.
        for (double g = -0.35; g <= 0.35; g += 0.12) {
            Vec3 gp = guardBase.add(perp.scale(g));
            level.sendParticles(GUARD, gp.x, gp.y, gp.z, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Handle shaft (between base and guard)
        for (double h = 0.10; h <= 0.35; h += 0.12) {
            Vec3 hp = base.add(up.scale(h));
            level.sendParticles(HANDLE, hp.x, hp.y, hp.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static Vec3 flatLook(Vec3 v) {
        return new Vec3(v.x, 0, v.z).normalize();
    }

    private static float getDamage(LivingEntity caster) {
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // With no attack attribute the base is 2.0, giving 4.0 damage; an attack value of 5 gives
        // 10.
        return (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULT;
    }
}
