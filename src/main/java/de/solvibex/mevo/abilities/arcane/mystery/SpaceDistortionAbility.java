/*
 * Places a stationary orb 2.5 blocks in front of the player's eye and runs it for 100 scheduler
 * ticks. On each tick it draws the rotating orb and pulls every projectile in a 5-block cube
 * toward the orb. It also deals 3 damage to each living entity other than the caster within 0.8
 * blocks of the centre. The orb position is fixed at cast time and does not follow the player. A
 * second scheduler task draws a purple burst and poof at the same point.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SpaceDistortionAbility extends Ability {

    private static final int    DURATION   = 100;
    private static final double PULL_RADIUS = 5.0;
    private static final double HIT_RADIUS  = 0.8;
    private static final float  DAMAGE      = 3.0f;
    private static final double PULL_FORCE  = 0.75;

    // White orb: full white core + faint purple shimmer
    private static final DustParticleOptions WHITE  =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 1.3f);
    private static final DustParticleOptions PURPLE =
            new DustParticleOptions(new Vector3f(0.6f, 0.1f, 1.0f), 0.9f);
    private static final DustParticleOptions PURPLE_SMALL =
            new DustParticleOptions(new Vector3f(0.75f, 0.2f, 1.0f), 0.5f);

    public SpaceDistortionAbility() {
        super("space_distortion", 8.0f, 35, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        Vec3 look  = player.getLookAngle().normalize();
        Vec3 orb   = player.getEyePosition().add(look.scale(2.5));

        // Materialisation burst
        level.sendParticles(ParticleTypes.FLASH, orb.x, orb.y, orb.z, 1, 0, 0, 0, 0.0);
        level.sendParticles(WHITE,  orb.x, orb.y, orb.z, 12, 0.2, 0.2, 0.2, 0.0);

        // Array so the counter can change inside the lambda; it drives the rotation in drawOrb.
        int[] tick = {0};

        ServerScheduler.scheduleForDuration(0, 0, DURATION, () -> {
            tick[0]++;
            drawOrb(level, orb, tick[0]);
            pullProjectiles(level, orb);
            damageEnemies(player, level, orb);
        }, () -> {
            level.sendParticles(PURPLE,        orb.x, orb.y, orb.z, 20, 0.4, 0.4, 0.4, 0.1);
            level.sendParticles(ParticleTypes.POOF, orb.x, orb.y, orb.z, 8, 0.2, 0.2, 0.2, 0.03);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
    }

    private static void drawOrb(ServerLevel level, Vec3 orb, int tick) {
        // The angle grows by 0.2 radians per tick, so the inner rings turn fully in about 31
        // ticks. The outer particles turn the other way at 0.7 times that speed.
        double spin = tick / 5.0;

        // White core (centre dot with white dust)
        level.sendParticles(WHITE,  orb.x, orb.y, orb.z, 3, 0.12, 0.12, 0.12, 0.0);

        // Purple shimmer ring rotating around the white core
        for (int i = 0; i < 6; i++) {
            // Six points 60 degrees apart, each drawn on a horizontal ring and on a vertical ring
            // in the y-z plane, both of radius 0.55.
            double a = Math.PI * 2 * i / 6.0 + spin;
            double r = 0.55;
            level.sendParticles(PURPLE,       orb.x + Math.cos(a) * r, orb.y,                    orb.z + Math.sin(a) * r, 1, 0,0,0, 0.0);
            level.sendParticles(PURPLE_SMALL, orb.x,                    orb.y + Math.cos(a) * r, orb.z + Math.sin(a) * r, 1, 0,0,0, 0.0);
        }

        // Outer faint orbital particles
        for (int i = 0; i < 3; i++) {
            // Three points 120 degrees apart on a 0.9 radius circle, with a 0.3 vertical wobble
            // tied to the same angle.
            double a = Math.PI * 2 * i / 3.0 - spin * 0.7;
            double r = 0.9;
            level.sendParticles(PURPLE_SMALL, orb.x + Math.cos(a) * r, orb.y + Math.sin(a) * 0.3, orb.z + Math.sin(a) * r, 1, 0.05,0.05,0.05, 0.0);
        }
    }

    /**
     * Applies to every Projectile in the cube, the caster's own included, with no spherical
     * distance check.
     */
    private static void pullProjectiles(ServerLevel level, Vec3 orb) {
        AABB pullBox = new AABB(
                orb.x - PULL_RADIUS, orb.y - PULL_RADIUS, orb.z - PULL_RADIUS,
                orb.x + PULL_RADIUS, orb.y + PULL_RADIUS, orb.z + PULL_RADIUS);

        level.getEntitiesOfClass(Projectile.class, pullBox, e -> true)
                .forEach(proj -> {
                    Vec3 toward = orb.subtract(proj.position()).normalize().scale(PULL_FORCE);
                    // Adds 0.75 toward the orb to the existing velocity rather than replacing it,
                    // so speed builds up over consecutive ticks while the projectile stays in
                    // range.
                    Vec3 newVel = proj.getDeltaMovement().add(toward);
                    proj.setDeltaMovement(newVel);
                    // Marks the motion as changed so the server sends the new velocity to clients.
                    proj.hurtMarked = true;
                });
    }

    /**
     * Hurts every living entity except the caster inside a 0.8 cube, other players included. hurt
     * is called every tick for as long as the entity stays inside.
     */
    private static void damageEnemies(Player player, ServerLevel level, Vec3 orb) {
        AABB hitBox = new AABB(
                orb.x - HIT_RADIUS, orb.y - HIT_RADIUS, orb.z - HIT_RADIUS,
                orb.x + HIT_RADIUS, orb.y + HIT_RADIUS, orb.z + HIT_RADIUS);

        level.getEntitiesOfClass(LivingEntity.class, hitBox,
                        e -> e != player && e.isAlive())
                .forEach(e -> e.hurt(level.damageSources().playerAttack(player), DAMAGE));
    }
}
