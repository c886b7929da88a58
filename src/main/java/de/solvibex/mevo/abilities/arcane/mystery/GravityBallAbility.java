/*
 * Fires a projectile that is not an entity. Scheduled runs move a stored position forward 0.4
 * blocks at a time and draw three layers of dust particles there, until it touches a living entity
 * other than the shooter or a non-air block. It then explodes once. Players shoot from the eyes
 * along their look direction; mobs aim from their eyes at their target's mid-height and do nothing
 * without a target. The explosion damages every living entity other than the shooter in a 4-block
 * cube, applies one second of levitation, and gives it an upward push.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Projiziert eine violette Gravitationskugel.
 * Beim Treffer: 3 Schaden AoE + 1 Sekunde Levitation — Opfer steigt auf.
 */
public class GravityBallAbility extends Ability {

    /**
     * Distance in blocks the orb moves on each scheduled run.
     */
    private static final double ORB_SPEED      = 0.4;
    /**
     * Half-width of the contact cube, so the cube is 1.6 blocks across each axis.
     */
    private static final float  HIT_RADIUS     = 0.8f;
    /**
     * Half-width of the blast cube. It is a box, not a sphere, so corners reach about 3.5 blocks
     * out.
     */
    private static final float  EXPLOSION_RADIUS = 2.0f;
    private static final float  DAMAGE         = 3.0f;
    private static final int    FLOAT_TICKS    = 20; // 1 Sekunde Levitation
    private static final int    MAX_TICKS      = 160; // 8 Sekunden Flug

    private static final DustParticleOptions ORB_OUTER =
            new DustParticleOptions(new Vector3f(0.55f, 0.1f, 0.9f), 1.3f);
    private static final DustParticleOptions ORB_MID =
            new DustParticleOptions(new Vector3f(0.75f, 0.3f, 1.0f), 1.0f);
    private static final DustParticleOptions ORB_CORE =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 1.0f), 0.5f);
    private static final DustParticleOptions BURST =
            new DustParticleOptions(new Vector3f(0.6f, 0.1f, 1.0f), 1.1f);

    public GravityBallAbility() {
        super("gravity_ball", 4, 20, java.util.Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Normalised so the speed is always exactly ORB_SPEED per run.
        shoot(player, player.getEyePosition(), player.getLookAngle().normalize(), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        if (!(npc instanceof Mob mob)) return;
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        // Aims from the mob's eyes at the middle of the target's bounding box height.
        Vec3 dir = target.position().add(0, target.getBbHeight() / 2, 0)
                .subtract(npc.getEyePosition()).normalize();
        shoot(npc, npc.getEyePosition(), dir, level);
    }

    @Override
    public boolean isSelectable() { return true; }

    private void shoot(LivingEntity shooter, Vec3 origin, Vec3 direction, ServerLevel level) {
        Vec3 vel                = direction.scale(ORB_SPEED);
        // Starts one step in front of the eyes. The lambda can only capture effectively final
        // locals, so the mutable position and flag live in atomic holders.
        AtomicReference<Vec3> pos = new AtomicReference<>(origin.add(vel));
        AtomicBoolean hit       = new AtomicBoolean(false);

        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            // The scheduled task keeps firing for the full duration; this flag turns the runs
            // after the explosion into no-ops.
            if (hit.get()) return;
            Vec3 current = pos.get();

            level.sendParticles(ORB_OUTER, current.x, current.y, current.z, 4, 0.15, 0.15, 0.15, 0.0);
            level.sendParticles(ORB_MID,   current.x, current.y, current.z, 3, 0.08, 0.08, 0.08, 0.0);
            level.sendParticles(ORB_CORE,  current.x, current.y, current.z, 2, 0.03, 0.03, 0.03, 0.0);

            AABB hitBox = new AABB(current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                                   current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);
            // Any living, non-shooter entity inside the cube counts as a hit.
            boolean entityHit = !level.getEntitiesOfClass(LivingEntity.class, hitBox,
                    e -> e != shooter && e.isAlive()).isEmpty();
            // Only the single block containing the orb center is tested, and any non-air state
            // counts, water included.
            boolean blockHit  = !level.getBlockState(
                    net.minecraft.core.BlockPos.containing(current)).isAir();

            // With no contact the orb advances one step and redraws on the next run.
            if (!entityHit && !blockHit) {
                pos.set(current.add(vel));
                return;
            }

            // Marked before exploding, so the blast happens exactly once at the position of
            // contact.
            hit.set(true);
            explode(shooter, level, current);
        }, null, level);
    }

    private void explode(LivingEntity shooter, ServerLevel level, Vec3 center) {
        level.sendParticles(BURST,                    center.x, center.y, center.z, 25, 0.8, 0.8, 0.8, 0.08);
        level.sendParticles(ORB_CORE,                 center.x, center.y, center.z, 12, 0.4, 0.4, 0.4, 0.06);
        level.sendParticles(ParticleTypes.WITCH,      center.x, center.y, center.z, 15, 0.6, 0.6, 0.6, 0.04);

        // Cube of four blocks per side around the point of impact.
        AABB blastBox = new AABB(
                center.x - EXPLOSION_RADIUS, center.y - EXPLOSION_RADIUS, center.z - EXPLOSION_RADIUS,
                center.x + EXPLOSION_RADIUS, center.y + EXPLOSION_RADIUS, center.z + EXPLOSION_RADIUS);

        level.getEntitiesOfClass(LivingEntity.class, blastBox,
                e -> e != shooter && e.isAlive()).forEach(target -> {
            // A mob-attack damage source attributes the hit to the shooter.
            target.hurt(level.damageSources().mobAttack(shooter), DAMAGE);
            // Levitation — 1 Sekunde, kurz nach oben schwingen
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, FLOAT_TICKS, 0, false, true, true));
            // Leichter Aufwärtsimpuls zu Beginn des Schwebens
            Vec3 v = target.getDeltaMovement();
            // Math.max keeps any faster upward motion and guarantees at least 0.3 upward.
            target.setDeltaMovement(v.x, Math.max(v.y, 0.3), v.z);
            // Marks the entity so its changed velocity is sent to clients.
            target.hurtMarked = true;
        });
    }
}
