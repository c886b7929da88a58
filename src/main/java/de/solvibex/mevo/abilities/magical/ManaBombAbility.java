/*
 * Fires an orb as a projectile driven by repeated scheduler callbacks rather than an entity: each
 * call draws the orb, tests for a nearby living entity or a non-air block, and either detonates or
 * moves the orb one step forward. Players and NPCs share the same shot logic. The orb's position
 * and a hit flag live in atomic holders captured by the callback, and detonation sets the flag so
 * later calls do nothing. Detonation deals area damage with distance falloff and applies the
 * arcane property to each victim.
 */
package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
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
 * Shoots a cyan energy orb in the look direction. It travels to the first block or entity it hits and
 * then detonates in a large explosion. The explosion damages all entities within 4 blocks with
 * linear damage falloff based on proximity to the center.
 *
 * Base damage = 3.5x attack damage. Color: cyan/teal/electric blue.
 */
public class ManaBombAbility extends Ability {
    /**
     * Scales the shooter's attack damage; an attack of 2 gives a base of 7 before falloff.
     */
    private static final float DAMAGE_MULTIPLIER = 3.5f;
    private static final float EXPLOSION_RADIUS = 4.0f;
    /**
     * Distance moved per callback; with MAX_TICKS callbacks of 0.3 the orb covers at most 36
     * blocks.
     */
    private static final double ORB_SPEED = 0.3;
    private static final float HIT_RADIUS = 1.0f;
    private static final int MAX_TICKS = 120; // max flight time

    private static final DustParticleOptions ORB_OUTER = new DustParticleOptions(new Vector3f(0.0f, 0.85f, 1.0f), 1.4f);
    private static final DustParticleOptions ORB_INNER = new DustParticleOptions(new Vector3f(0.5f, 1.0f, 1.0f), 0.9f);
    private static final DustParticleOptions ORB_CORE = new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.5f);

    public ManaBombAbility() {
        super("mana_bomb", 7.5f, 50, Set.of());
        this.hasOptimalDistance = true;
        this.optimalDistance = 7f;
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

    private void shoot(LivingEntity shooter, ServerLevel level) {
        AttributeInstance attr = shooter.getAttribute(Attributes.ATTACK_DAMAGE);
        // Shooters without an attack-damage attribute use 2, which gives a base of 7.
        float baseDamage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

        // The orb starts one block in front of the eyes along the look direction, not at the eyes.
        Vec3 startPos = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        Vec3 direction = shooter.getLookAngle().normalize().scale(ORB_SPEED);

        // Atomic holders for mutable state across tick lambda
        final AtomicReference<Vec3> posRef = new AtomicReference<>(startPos);
        // Set once on detonation and never cleared, so one shot explodes at most once.
        final AtomicBoolean hitRef = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            // Calls that arrive after detonation return here without drawing or moving the orb.
            if (hitRef.get()) return;

            Vec3 pos = posRef.get();

            // Draw orb
            level.sendParticles(ORB_OUTER, pos.x, pos.y, pos.z, 5, 0.18, 0.18, 0.18, 0);
            level.sendParticles(ORB_INNER, pos.x, pos.y, pos.z, 4, 0.1, 0.1, 0.1, 0);
            level.sendParticles(ORB_CORE, pos.x, pos.y, pos.z, 2, 0.04, 0.04, 0.04, 0);

            // Check entity collision
            AABB hitBox = new AABB(pos.x - HIT_RADIUS, pos.y - HIT_RADIUS, pos.z - HIT_RADIUS,
                    pos.x + HIT_RADIUS, pos.y + HIT_RADIUS, pos.z + HIT_RADIUS);
            // Any living entity other than the shooter whose box meets the 2×2×2 cube around the
            // orb triggers detonation, so allies are hit too.
            List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, hitBox,
                    e -> e != shooter && e.isAlive());

            // Any non-air block triggers detonation, including fluids and non-solid blocks such as
            // plants.
            boolean blockHit = !level.getBlockState(BlockPos.containing(pos)).isAir();

            // Detonates at the current position, before the advance below, so the explosion centre
            // is the cell that was hit.
            if (!nearby.isEmpty() || blockHit) {
                hitRef.set(true);
                explode(shooter, level, pos, baseDamage);
                return;
            }

            // Advance
            posRef.set(pos.add(direction));
        }, null, level);
    }

    /**
     * The blast area is a cube, not a sphere, so an entity near a corner can be more than
     * EXPLOSION_RADIUS from the centre and still be damaged at the minimum falloff.
     */
    private void explode(LivingEntity shooter, ServerLevel level, Vec3 center, float baseDamage) {
        // Explosion particles - cyan sphere burst
        level.sendParticles(ORB_OUTER, center.x, center.y, center.z, 30, 1.6, 1.6, 1.6, 0.15);
        level.sendParticles(ORB_INNER, center.x, center.y, center.z, 20, 1.0, 1.0, 1.0, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 3, 0.3, 0.3, 0.3, 0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 20, 1.2, 1.2, 1.2, 0.05);

        // Damage entities in radius with linear falloff
        AABB blastBox = new AABB(center.x - EXPLOSION_RADIUS, center.y - EXPLOSION_RADIUS, center.z - EXPLOSION_RADIUS,
                center.x + EXPLOSION_RADIUS, center.y + EXPLOSION_RADIUS, center.z + EXPLOSION_RADIUS);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, blastBox,
                e -> e != shooter && e.isAlive());

        for (LivingEntity victim : victims) {
            // Distance is measured from the centre to each victim's mid-height; a victim standing
            // exactly on the shooter's position uses 0.1 instead.
            double dist = victim.distanceTo(shooter) == 0 ? 0.1 :
                    center.distanceTo(victim.position().add(0, victim.getBbHeight() / 2.0, 0));
            // Linear falloff with a floor of 0.25: at 2 blocks the factor is 1 − 2/4 = 0.5, and at
            // 3.5 blocks 1 − 0.875 = 0.125 is raised to 0.25.
            float falloff = Math.max(0.25f, 1.0f - (float)(dist / EXPLOSION_RADIUS));
            float dmg = baseDamage * falloff;
            // The damage source names the shooter as a mob attack, even for players.
            victim.hurt(level.damageSources().mobAttack(shooter), dmg);
            // Arcane property effect scaled by damage
            if (level instanceof ServerLevel sl) {
                // Players are passed as Player, other shooters as LivingEntity; both receive the
                // damage actually dealt as the scale for the arcane effect.
                if (shooter instanceof Player p) {
                    AbilityPropertyApplier.apply(AbilityProperty.ARCANE, p, victim, sl, dmg);
                } else if (level instanceof ServerLevel sl2) {
                    AbilityPropertyApplier.apply(AbilityProperty.ARCANE, shooter, victim, sl2, dmg);
                }
            }
        }
    }
}
