/*
 * Fires a purple dust projectile from the player's eye that explodes on the first living target or
 * non-air block it meets, damaging nearby entities with distance falloff. When the player has an
 * echo with a known position, a second projectile leaves the echo aimed at a point 24 blocks along
 * the player's line of sight. A third scheduled task watches both positions. All three tasks share
 * one exploded flag: a normal hit or the two projectiles coming within 1.5 blocks sets it, and the
 * other tasks then stop. A merge deals 1.5 times the damage over a 1.5 times larger radius.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ShatteredFragmentAbility extends Ability {

    /**
     * Distance moved per scheduler tick; over MAX_TICKS of 120 a projectile covers at most 60
     * blocks.
     */
    private static final double  PROJ_SPEED   = 0.5;
    private static final float   HIT_RADIUS   = 0.8f;
    private static final float   EXPL_RADIUS  = 3.5f;
    private static final int     MAX_TICKS    = 120;
    private static final float   DAMAGE_MULT  = 3.5f;
    /**
     * Distance between the two published projectile positions at which the merge task triggers the
     * combined explosion.
     */
    private static final double  ECHO_TRIGGER_DIST = 1.5;
    /**
     * Ticks during which a projectile only moves and draws, with no hit test. Positions 0.5 to 2.5
     * blocks from the start are never tested; the first test happens at tick 6, 3.0 blocks out.
     */
    private static final int     GRACE_TICKS  = 5;

    private static final DustParticleOptions PROJ =
            new DustParticleOptions(new Vector3f(0.55f, 0.1f, 0.9f), 1.1f);
    private static final DustParticleOptions PROJ_CORE =   // smaller bright centre
            new DustParticleOptions(new Vector3f(0.85f, 0.5f, 1.0f), 0.6f);
    private static final DustParticleOptions EXPL =
            new DustParticleOptions(new Vector3f(0.6f, 0.0f, 1.0f), 1.2f);

    public ShatteredFragmentAbility() {
        super("shattered_fragment", 5.0f, 70, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        float damage = getDamage(player);   // captured ONCE before any scheduling

        Vec3 origin = player.getEyePosition();
        Vec3 dir    = player.getLookAngle().normalize().scale(PROJ_SPEED);

        // Projectile hit tests ignore these ids. Explosions pass an empty exclude set, so there
        // only the shooter is spared.
        Set<UUID> echoIds = getEchoIds(player, level);

            if (!SummonEchoAbility.hasEcho(player.getUUID())) {
            // No echo: single projectile
            fireProjectile(player, level, origin, dir, damage, null, null, echoIds);
            return;
        }

            // hasEcho alone is not enough: without a position the cast falls back to a single
            // projectile, with no tracker and no shared flag.
            Optional<Vec3> echoPosOpt = SummonEchoAbility.getEchoPosition(player.getUUID(), level);
        if (echoPosOpt.isEmpty()) {
            fireProjectile(player, level, origin, dir, damage, null, null, echoIds);
            return;
        }

            Vec3 echoOrigin    = echoPosOpt.get();
            // The echo projectile aims at the point 24 blocks along the look direction, so its
            // path crosses the player's projectile path there. Both move 0.5 per tick, so they
            // only come within 1.5 blocks when their distances to that point are close.
            Vec3 aimTarget     = origin.add(player.getLookAngle().normalize().scale(24));
            Vec3 echoDir       = aimTarget.subtract(echoOrigin).normalize().scale(PROJ_SPEED);

        // Seeded with the start points so the merge task reads real positions before either
        // projectile task has published one.
        AtomicReference<Vec3>    playerProjPos = new AtomicReference<>(origin);
        AtomicReference<Vec3>    echoProjPos   = new AtomicReference<>(echoOrigin);
        AtomicBoolean            exploded      = new AtomicBoolean(false);

        fireProjectile(player, level, origin,     dir,     damage, playerProjPos, exploded, echoIds);
        fireProjectile(player, level, echoOrigin, echoDir, damage, echoProjPos,   exploded, echoIds);

        // When both projectiles meet, they merge into one larger explosion
        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            if (exploded.get()) return;

            Vec3 pp = playerProjPos.get();
            Vec3 ep = echoProjPos.get();
            if (pp == null || ep == null) return;

            if (pp.distanceTo(ep) <= ECHO_TRIGGER_DIST) {
                exploded.set(true);
                // Centred on the midpoint of the two projectiles with 1.5 times the damage; for
                // example, 7.0 becomes 10.5.
                echoExplosion(player, level, pp.add(ep).scale(0.5), damage * 1.5f);
            }
        }, null, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
    }

    /**
     * Moves one projectile by vel each scheduler tick, starting at start plus vel. After the grace
     * ticks it tests a 0.8 half-width cube for living targets and the block at its position. A hit
     * sets both the local flag and the shared flag, then explodes once. If the shared flag was
     * already set by the other projectile or by the merge, it stops without exploding. A run that
     * ends without a hit leaves no explosion.
     */
    private void fireProjectile(Player shooter, ServerLevel level,
                                Vec3 start, Vec3 vel, float damage,
                                AtomicReference<Vec3>  posTracker,
                                AtomicBoolean          sharedExploded,
                                Set<UUID>              echoIds) {

        AtomicReference<Vec3>    pos    = new AtomicReference<>(start.add(vel));
        AtomicBoolean            hitLocal = new AtomicBoolean(false);
        // Array so the lambda can increment the counter.
        int[]                    ticks  = {0};

        ServerScheduler.scheduleForDuration(0, 0, MAX_TICKS, () -> {
            if (hitLocal.get()) return;
            if (sharedExploded != null && sharedExploded.get()) {
                hitLocal.set(true); return;
            }

            Vec3 current = pos.get();

            // Publishes the position drawn this tick, before it advances, for the merge task to
            // compare.
            if (posTracker != null) {
                posTracker.set(current);
            }

            // Main purple dust
            level.sendParticles(PROJ, current.x, current.y, current.z,
                    3, 0.1, 0.1, 0.1, 0.0);
            // Bright lavender core
            level.sendParticles(PROJ_CORE, current.x, current.y, current.z,
                    2, 0.04, 0.04, 0.04, 0.0);

            ticks[0]++;
            if (ticks[0] <= GRACE_TICKS) {
                pos.set(current.add(vel));
                return;
            }

            AABB hitBox = new AABB(
                    current.x - HIT_RADIUS, current.y - HIT_RADIUS, current.z - HIT_RADIUS,
                    current.x + HIT_RADIUS, current.y + HIT_RADIUS, current.z + HIT_RADIUS);

            boolean entityHit = !level.getEntitiesOfClass(LivingEntity.class, hitBox,
                    e -> !echoIds.contains(e.getUUID()) && e != shooter && e.isAlive()).isEmpty();
            // Any non-air block state counts, so non-solid blocks such as water also stop the
            // projectile.
            boolean blockHit  = !level.getBlockState(BlockPos.containing(current)).isAir();

            if (entityHit || blockHit) {
                hitLocal.set(true);
                if (sharedExploded != null) sharedExploded.set(true);
                normalExplosion(shooter, level, current, damage);
                return;
            }

            pos.set(current.add(vel));

        }, null, level);
    }

    /**
     * Radius 3.5 at the full attack-based damage.
     */
    private void normalExplosion(Player shooter, ServerLevel level, Vec3 center, float damage) {
        level.sendParticles(EXPL, center.x, center.y, center.z, 15, 1.05, 1.05, 1.05, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 2, 0.2, 0.2, 0.2, 0.0);
        damageNearby(shooter, level, center, damage, EXPL_RADIUS, Set.of());
    }

    private void echoExplosion(Player shooter, ServerLevel level, Vec3 center, float damage) {
        // Larger, brighter explosion
        level.sendParticles(EXPL, center.x, center.y, center.z, 35, 1.75, 1.75, 1.75, 0.15);
        level.sendParticles(PROJ_CORE, center.x, center.y, center.z, 20, 1.05, 1.05, 1.05, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 4, 0.4, 0.4, 0.4, 0.0);
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 1, 0, 0, 0, 0.0);

        double radius = EXPL_RADIUS * 1.5;
        damageNearby(shooter, level, center, damage, radius, Set.of());
    }

    /**
     * Gathers living entities in the cube around center, then keeps only those whose position lies
     * within radius, which drops the cube corners. Damage falls off linearly with a floor of 30%.
     * With radius 3.5, a target 1.75 away takes 50%. A target 3.0 away would get 14%, which is
     * raised to 30%.
     */
    private static void damageNearby(Player shooter, ServerLevel level, Vec3 center,
                                     float damage, double radius, Set<UUID> exclude) {
        AABB area = new AABB(
                center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);

        level.getEntitiesOfClass(LivingEntity.class, area, e ->
                e != shooter && e.isAlive() && !exclude.contains(e.getUUID())
        ).forEach(t -> {
            double dist = t.position().distanceTo(center);
            if (dist <= radius) {
                double falloff = Math.max(0.3, 1.0 - dist / radius);
                t.hurt(level.damageSources().playerAttack(shooter), damage * (float) falloff);
            }
        });
    }

    /**
     * Always holds the player's own id plus every CopiedBodyEntity within a 32-block cube around
     * the eye, regardless of who created it.
     */
    private static Set<UUID> getEchoIds(Player player, ServerLevel level) {
        Set<UUID> ids = new HashSet<>();
        ids.add(player.getUUID());
        Vec3 eye = player.getEyePosition();
        level.getEntitiesOfClass(CopiedBodyEntity.class,
                new AABB(eye.x - 32, eye.y - 32, eye.z - 32,
                        eye.x + 32, eye.y + 32, eye.z + 32),
                e -> true
        ).forEach(e -> ids.add(e.getUUID()));
        return ids;
    }

    /**
     * Attack damage attribute value, or 2.0 if the player has none, times 3.5; the default 2.0
     * gives 7.0.
     */
    private static float getDamage(Player p) {
        AttributeInstance attr = p.getAttribute(Attributes.ATTACK_DAMAGE);
        float base = attr != null ? (float) attr.getValue() : 2.0f;
        return base * DAMAGE_MULT;
    }
}
