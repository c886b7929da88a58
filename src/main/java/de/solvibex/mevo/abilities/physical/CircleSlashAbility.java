/*
 * Performs a 360-degree melee sweep centred on the caster's feet. It draws a ring of white and red
 * dust particles, then damages every living entity other than the caster within RADIUS of that
 * centre, and may start bleeding on each hit. Damage is SlashAbility.getDamage scaled by 1.5, and
 * player and NPC casts run the same code.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.effect.BleedHelper;

import java.util.Random;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Circle Slash – a 360° slash ring around the caster.
 * Hits all living entities within RADIUS blocks and may cause bleeding.
 */
public class CircleSlashAbility extends Ability {

    private static final double    RADIUS     = 2.5;
    private static final float     DAMAGE_MULT = 1.5f;
    private static final float     BLEED_CHANCE = 0.20f;

    /** White blade arc particle — big size so it reads clearly */
    private static final DustParticleOptions SLASH_WHITE = new DustParticleOptions(
            new Vector3f(1.00f, 1.00f, 1.00f), 1.0f);
    /** Red edge / shadow of blade */
    private static final DustParticleOptions SLASH_RED   = new DustParticleOptions(
            new Vector3f(0.90f, 0.10f, 0.10f), 0.7f);

    private static final Random RNG = new Random();

    public CircleSlashAbility() {
        super("circle_slash", 5f, 25, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 4f;
        this.requiredWeaponTypes = Set.of(WeaponType.SWORD, WeaponType.AXE, WeaponType.TRIDENT);
    }

    @Override protected void execute(Player player, ServerLevel level)     { doCircle(player, player.position(), level);     }
    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) { doCircle(npc, npc.position(), level); }
    @Override public boolean isSelectable() { return true; }

    private void doCircle(LivingEntity caster, Vec3 center, ServerLevel level) {
        float damage = SlashAbility.getDamage(caster) * DAMAGE_MULT;
        // 24 evenly spaced points put a white and red particle pair every 15 degrees around the
        // ring.
        int steps = 24;

        for (int i = 0; i < steps; i++) {
            double angle = Math.PI * 2 * i / steps;
            double x = center.x + Math.cos(angle) * RADIUS;
            double z = center.z + Math.sin(angle) * RADIUS;
            // White core
            level.sendParticles(SLASH_WHITE, x, center.y + 0.9, z, 1, 0, 0, 0, 0);
            // Red shadow along the edge — slightly lower with a small spread for depth
            level.sendParticles(SLASH_RED, x, center.y + 0.8, z, 1, 0.04, 0.04, 0.04, 0);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                center.x, center.y + 0.8, center.z, 4, 0.5, 0.1, 0.5, 0);

        // This box only narrows the search, reaching 1.5 below and 2.5 above the centre. The real
        // inclusion test follows as a three-dimensional distance check.
        AABB box = new AABB(
                center.x - RADIUS, center.y - 1.5, center.z - RADIUS,
                center.x + RADIUS, center.y + 2.5, center.z + RADIUS);

        // distanceTo measures in three dimensions from the centre to each entity's feet position.
        // An entity 2 blocks away horizontally and 2 blocks higher is therefore about 2.83 away
        // and is skipped.
        level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != caster && e.isAlive() && e.position().distanceTo(center) <= RADIUS)
             .forEach(target -> {
                 target.hurt(level.damageSources().mobAttack(caster), damage);
                 // Each target rolls separately against the 0.20 chance, so about one in five hit
                 // entities bleeds. The static RNG is shared and keeps its sequence across casts.
                 if (RNG.nextFloat() < BLEED_CHANCE)
                     BleedHelper.apply(target);
             });
    }
}
