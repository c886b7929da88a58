/*
 * Performs a melee claw swipe for players and NPCs alike; both entry points pass the caster's yaw
 * and eye position to one shared slash routine. The slash draws a particle arc and gathers living
 * entities in a box around the eye. It keeps those inside a 90-degree horizontal wedge within 2.5
 * blocks and hits each with 1.8 times the caster's attack-damage attribute, with a one-in-three
 * chance per target to apply bleed.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.effect.BleedHelper;

import java.util.Random;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ClawAbility extends Ability {

    private static final double ARC_RANGE = 2.5;
    /**
     * Half-width of the hit wedge: targets up to 45 degrees either side of facing count, which
     * matches the 45-degree half arc that drawSlashArc draws.
     */
    private static final float  ARC_DEGREES = 45f;
    private static final float  DAMAGE_MULT = 1.8f;
    private static final float  BLEED_CHANCE = 0.33f;

    private static final DustParticleOptions SLASH_WHITE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
    private static final DustParticleOptions SLASH_RED   = new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.1f), 0.7f);

    private static final Random RNG = new Random();

    public ClawAbility() {
        super("claw", 3.0f, 10, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 2.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        doSlash(player, player.getYRot(), player.getEyePosition(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        doSlash(npc, npc.getYRot(), npc.getEyePosition(), level);
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Shared slash logic ───────────────────────────────────────────────────

    private void doSlash(LivingEntity caster, float yaw, Vec3 origin, ServerLevel level) {
        // An attack-damage attribute of 5 gives 5 × 1.8 = 9 damage per target.
        float damage = getDamage(caster) * DAMAGE_MULT;
        drawSlashArc(level, origin, yaw, ARC_RANGE);

        // Coarse candidate box reaching 2.5 blocks each way on x and z and 1.5 up and down from
        // the eye; inArc then trims it to the wedge.
        AABB box = new AABB(
                origin.x - ARC_RANGE, origin.y - 1.5, origin.z - ARC_RANGE,
                origin.x + ARC_RANGE, origin.y + 1.5, origin.z + ARC_RANGE
        );

        var targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != caster && e.isAlive() && inArc(origin, yaw, e, ARC_RANGE, ARC_DEGREES));

        targets.forEach(target -> {
            target.hurt(level.damageSources().mobAttack(caster), damage);
            // Rolled separately for each target, so several victims can bleed from one swipe.
            if (RNG.nextFloat() < BLEED_CHANCE) {
                BleedHelper.apply(target);
            }
        });
    }

    // ── Particle arc ────────────────────────────────────────────────────────

    static void drawSlashArc(ServerLevel level, Vec3 origin, float yawDeg, double range) {
        float halfArc = 45f;
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            // Eleven points from yaw-45 to yaw+45 in 9-degree steps; with yaw 0 the first point
            // lands about 1.77 blocks along both x and z from the origin, since -sin(-45°) × 2.5 ≈
            // 1.77.
            float angle = yawDeg - halfArc + (90f / steps) * i;
            float rad   = (float) Math.toRadians(angle);
            double x    = origin.x - Math.sin(rad) * range;
            double z    = origin.z + Math.cos(rad) * range;

            // White slice particle
            level.sendParticles(SLASH_WHITE, x, origin.y, z, 1, 0, 0, 0, 0);
            // Thin red trail just below the white slice (claw feel)
            level.sendParticles(SLASH_RED, x, origin.y - 0.1, z, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    /**
     * Reach is measured on the horizontal plane only, to the target's mid-height point. forward
     * follows Minecraft's yaw convention (yaw 0 faces +z), and the dot product with the flattened
     * direction must be at least cos(45°) ≈ 0.707.
     */
    static boolean inArc(Vec3 origin, float yawDeg, LivingEntity target, double range, float arcDeg) {
        Vec3 toTarget = target.position()
                .add(0, target.getBbHeight() / 2f, 0)
                .subtract(origin);
        if (toTarget.horizontalDistance() > range) return false;
        float yawRad = (float) Math.toRadians(yawDeg);
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
        Vec3 toFlat  = new Vec3(toTarget.x, 0, toTarget.z).normalize();
        return forward.dot(toFlat) >= Math.cos(Math.toRadians(arcDeg));
    }

    static float getDamage(LivingEntity e) {
        AttributeInstance attr = e.getAttribute(Attributes.ATTACK_DAMAGE);
        // Entities without the attribute fall back to a base of 2, giving 3.6 after the
        // multiplier.
        return attr != null ? (float) attr.getValue() : 2f;
    }
}
