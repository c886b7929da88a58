/*
 * Swings a 90-degree horizontal cone in front of the caster. doSlash draws a particle arc and
 * gathers living entities in a box around the eye position. It keeps those whose centre is within
 * range and within 45 degrees of the facing yaw, and hurts each once for 1.8 times the caster's
 * attack damage. Bleed is rolled separately for each target. Players and mobs take the same path,
 * each using their own yaw and eye position.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.WeaponType;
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

/**
 * Slash — melee arc attack. 1.8× melee damage + 33% bleed chance.
 */
public class SlashAbility extends Ability {

    private static final double ARC_RANGE   = 2.5;
    /**
     * Half-angle of the cone: targets up to 45 degrees either side of the yaw count, 90 degrees in
     * total.
     */
    private static final float  ARC_DEGREES = 45.0f;
    private static final float  DAMAGE_MULT = 1.8f;
    private static final float  BLEED_CHANCE = 0.33f;

    private static final DustParticleOptions SLASH_WHITE =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
    private static final DustParticleOptions SLASH_RED =
            new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.1f), 0.7f);

    private static final Random RNG = new Random();

    public SlashAbility() {
        super("slash", 3.0f, 10, Set.of());
        this.canBeUsedByNPC      = true;
        this.requiredWeaponTypes = Set.of(WeaponType.SWORD, WeaponType.AXE, WeaponType.TRIDENT);
    }

    @Override protected void execute(Player p, ServerLevel l)     { doSlash(p, p.getYRot(), p.getEyePosition(), l); }
    @Override protected void executeAsNPC(LivingEntity e, ServerLevel l) { doSlash(e, e.getYRot(), e.getEyePosition(), l); }
    @Override public boolean isSelectable() { return true; }

    private void doSlash(LivingEntity caster, float yaw, Vec3 origin, ServerLevel level) {
        // Example: attack damage 7 gives 12.6. An entity without the attribute falls back to 2.0,
        // giving 3.6.
        float dmg = getDamage(caster) * DAMAGE_MULT;
        drawSlashArc(level, origin, yaw, ARC_RANGE);

        // The box is only a rough first filter reaching 1.5 blocks above and below eye height.
        // inArc then enforces the horizontal radius and the angle.
        AABB box = new AABB(
                origin.x - ARC_RANGE, origin.y - 1.5, origin.z - ARC_RANGE,
                origin.x + ARC_RANGE, origin.y + 1.5, origin.z + ARC_RANGE);

        level.getEntitiesOfClass(LivingEntity.class, box,
                        e -> e != caster && e.isAlive() && inArc(origin, yaw, e, ARC_RANGE, ARC_DEGREES))
                .forEach(target -> {
                    target.hurt(level.damageSources().mobAttack(caster), dmg);
                    // Each target rolls independently, so all, some or none of the targets hit can
                    // start bleeding.
                    if (RNG.nextFloat() < BLEED_CHANCE) {
                        BleedHelper.apply(target);
                    }
                });
    }

    static void drawSlashArc(ServerLevel level, Vec3 origin, float yawDeg, double range) {
        int steps = 10;
        // Points run from yaw − 45 to yaw + 45 in 9-degree steps. i includes steps, so both ends
        // are drawn, 11 points in all.
        float start = yawDeg - ARC_DEGREES;
        for (int i = 0; i <= steps; i++) {
            float deg = start + 2 * ARC_DEGREES / steps * i;
            float rad = (float) Math.toRadians(deg);
            // In Minecraft, a yaw of 0 faces +Z and increasing yaw turns toward −X, hence −sin for
            // x and cos for z. inArc uses the same convention.
            double px = origin.x - Math.sin(rad) * range;
            double pz = origin.z + Math.cos(rad) * range;
            level.sendParticles(SLASH_WHITE,  px, origin.y,       pz, 1, 0, 0, 0, 0);
            level.sendParticles(SLASH_RED, px, origin.y - 0.1, pz, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    static boolean inArc(Vec3 origin, float yawDeg,
                         LivingEntity target, double range, float arcDeg) {
        // The vector aims at the target's vertical centre, though only its horizontal part is used
        // below.
        Vec3 toTarget = target.position()
                .add(0, target.getBbHeight() / 2, 0).subtract(origin);
        if (toTarget.horizontalDistance() > range) return false;
        float lookRad = (float) Math.toRadians(yawDeg);
        Vec3 look = new Vec3(
                -Math.sin(lookRad), 0, Math.cos(lookRad));
        Vec3 toFlat = new Vec3(
                toTarget.x, 0, toTarget.z).normalize();
        // Comparing the dot product of two unit vectors with cos(arcDeg) is an angle test. At 45
        // degrees the threshold is about 0.707, so a target 60 degrees off, with a dot of 0.5, is
        // excluded.
        return look.dot(toFlat) >= Math.cos(Math.toRadians(arcDeg));
    }

    static float getDamage(LivingEntity e) {
        AttributeInstance attr = e.getAttribute(Attributes.ATTACK_DAMAGE);
        return attr != null ? (float) attr.getValue() : 2.0f;
    }
}
