/*
 * Simulates a bow- or crossbow-gated wind projectile by hand instead of spawning an entity. A
 * scheduled per-tick task moves a point along the look direction, draws three orbiting particle
 * arms, damages living entities near the point every third tick, and stops on touching an entity,
 * a non-air block or the tick limit. Impact hands off to suctionImpact, which pulls nearby
 * entities toward the impact point for a short window and then deals one damage burst. Progress
 * lives in one-element arrays shared between the lambdas.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Wind Blast – large fast arrow.
 * On impact: everyone within 7 blocks is briefly pulled toward the impact point,
 * then a damage burst fires.
 */
public class WindBlastAbility extends SelectableAbility {

    /**
     * Blocks moved per tick; at the 60-tick limit the point has stepped 59 times, so it can land
     * up to 94.4 blocks from the start.
     */
    private static final double ARROW_SPEED = 1.6;
    private static final int    MAX_TICKS   = 60;

    /**
     * Serves both as the orbit radius of the particle arms and as the reach of the trail damage.
     */
    private static final double VORTEX_RADIUS  = 1.5;
    private static final float  VORTEX_DAMAGE  = 1.7f;  // per trail tick (every 3 ticks ≈ 0.57 dmg/tick)

    private static final double SUCTION_RADIUS   = 7.0;
    private static final float  SUCTION_DAMAGE   = 1.0f;
    private static final double SUCTION_PULL_STR = 1.2;

    private static final DustParticleOptions WIND_PARTICLE =
        new DustParticleOptions(new Vector3f(0.85f, 0.95f, 1.0f), 0.8f);

    private static final int SUCTION_DURATION_TICKS = 2;

    public WindBlastAbility() {
        super("wind_blast", 10.0f, 80, Set.of());
        this.abilityProperties  = Set.of(AbilityProperty.WIND);
        this.requiredWeaponTypes = Set.of(WeaponType.BOW, WeaponType.CROSSBOW);
        this.canBeUsedByNPC     = true;
        this.hasOptimalDistance = true;
        this.optimalDistance    = 7.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3        start = sp.getEyePosition().add(sp.getLookAngle().normalize());
        Vec3        dir   = sp.getLookAngle().normalize().scale(ARROW_SPEED);

        // One-element arrays give the scheduled lambda mutable state, since captured locals must
        // be effectively final; done is also read by the last argument passed to the scheduler.
        Vec3[]    pos      = {start};
        boolean[] done     = {false};
        int[]     tick     = {0};
        double[]  spinAngle = {0.0};

        ServerScheduler.scheduleRepeating(0, 1, MAX_TICKS, () -> {
            // Every run after impact returns here, so the point never moves or deals damage again.
            if (done[0]) return;
            Vec3 cur = pos[0];
            tick[0]++;
            spinAngle[0] += 0.7;

            // Journey particle: three blade arms orbit the travel axis
            Vec3 travelDir = dir.normalize();
            // Builds two axes perpendicular to travel; crossing with the up vector would give a
            // near-zero vector on steep shots, so the x axis is used once the vertical component
            // reaches 0.9.
            Vec3 perpA = Math.abs(travelDir.y) < 0.9
                ? new Vec3(0, 1, 0).cross(travelDir).normalize()
                : new Vec3(1, 0, 0).cross(travelDir).normalize();
            Vec3 perpB = travelDir.cross(perpA).normalize();
            for (int i = 0; i < 3; i++) {
                // Arms sit 120 degrees apart, and the whole set turns 0.7 radians per tick.
                double baseAngle = spinAngle[0] + (2 * Math.PI * i / 3);
                double cos = Math.cos(baseAngle), sin = Math.sin(baseAngle);
                double px = cur.x + (perpA.x * VORTEX_RADIUS * cos + perpB.x * VORTEX_RADIUS * sin);
                double py = cur.y + (perpA.y * VORTEX_RADIUS * cos + perpB.y * VORTEX_RADIUS * sin);
                double pz = cur.z + (perpA.z * VORTEX_RADIUS * cos + perpB.z * VORTEX_RADIUS * sin);
                level.sendParticles(WIND_PARTICLE, px, py, pz, 1, 0, 0, 0, 0);

                // Add a trailing streak behind each blade arm for a swept-forward look
                double trailAngle = baseAngle - 0.4;
                // Trail points lag each arm by 0.4 radians, sit 0.5 blocks back along the path and
                // at 70 percent of the radius, about 1.05 blocks out.
                double tc = Math.cos(trailAngle) * 0.7, ts = Math.sin(trailAngle) * 0.7;
                Vec3 trailPos = new Vec3(
                    cur.x - travelDir.x * 0.5 + (perpA.x * VORTEX_RADIUS * tc + perpB.x * VORTEX_RADIUS * ts),
                    cur.y - travelDir.y * 0.5 + (perpA.y * VORTEX_RADIUS * tc + perpB.y * VORTEX_RADIUS * ts),
                    cur.z - travelDir.z * 0.5 + (perpA.z * VORTEX_RADIUS * tc + perpB.z * VORTEX_RADIUS * ts));
                level.sendParticles(WIND_PARTICLE, trailPos.x, trailPos.y, trailPos.z, 1, 0, 0, 0, 0);
            }

            // Vortex trail damage every 3 ticks
            if (tick[0] % 3 == 0) {
                Vec3 curFinal = cur;
                // The box query narrows candidates, then the distance filter keeps only entities
                // inside the 1.5-block sphere; the caster is excluded.
                level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(cur.x - VORTEX_RADIUS, cur.y - VORTEX_RADIUS, cur.z - VORTEX_RADIUS,
                             cur.x + VORTEX_RADIUS, cur.y + VORTEX_RADIUS, cur.z + VORTEX_RADIUS),
                    e -> e != sp && e.isAlive() && Math.sqrt(e.distanceToSqr(curFinal.x, curFinal.y, curFinal.z)) <= VORTEX_RADIUS
                ).forEach(e -> { e.hurt(level.damageSources().playerAttack(sp), VORTEX_DAMAGE); reportHit(e, VORTEX_DAMAGE); });
            }

            // Impact check
            boolean hitEntity = !level.getEntitiesOfClass(LivingEntity.class,
                new AABB(cur.x - 0.5, cur.y - 0.5, cur.z - 0.5, cur.x + 0.5, cur.y + 0.5, cur.z + 0.5),
                e -> e != sp && e.isAlive()
            ).isEmpty();
            // Any non-air block stops the shot, including liquids and plants, not only solid
            // blocks.
            boolean hitBlock = !level.getBlockState(BlockPos.containing(cur)).isAir();

            // Impact happens at the current point; the point only advances when none of the three
            // stop conditions holds.
            if (hitEntity || hitBlock || tick[0] >= MAX_TICKS) {
                done[0] = true;
                suctionImpact(sp, level, cur);
            } else {
                pos[0] = cur.add(dir);
            }
        }, level, () -> !done[0]);
    }

    /**
     * On impact: for SUCTION_DURATION_TICKS, pull everything within SUCTION_RADIUS toward
     * the impact point, then deal a final damage burst.
     */
    private void suctionImpact(ServerPlayer caster, ServerLevel level, Vec3 impact) {
        // Vacuum burst effect
        level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y, impact.z, 1, 0, 0, 0, 0);
        // Sixteen wind particles are scattered within 2 blocks horizontally and up to 2 blocks
        // above the impact point.
        for (int i = 0; i < 16; i++) {
            double a = Math.random() * Math.PI * 2;
            double r = Math.random() * 2.0;
            level.sendParticles(WIND_PARTICLE,
                impact.x + r * Math.cos(a), impact.y + Math.random() * 2, impact.z + r * Math.sin(a),
                1, 0, 0, 0, 0);
        }

        boolean[] done = {false};
        // Pull runs do nothing once the delayed burst has set done.
        ServerScheduler.scheduleRepeating(0, SUCTION_DURATION_TICKS, SUCTION_DURATION_TICKS, () -> {
            if (done[0]) return;

            level.getEntitiesOfClass(LivingEntity.class,
                new AABB(impact.x - SUCTION_RADIUS, impact.y - SUCTION_RADIUS, impact.z - SUCTION_RADIUS,
                         impact.x + SUCTION_RADIUS, impact.y + SUCTION_RADIUS, impact.z + SUCTION_RADIUS),
                e -> e != caster && e.isAlive() && Math.sqrt(e.distanceToSqr(impact.x, impact.y, impact.z)) <= SUCTION_RADIUS
            ).forEach(e -> {
                // Replaces velocity with 6 percent of the offset to the impact point; an entity 5
                // blocks away moves 0.3 blocks per tick toward it, and nearer ones move more
                // slowly.
                Vec3 toImpact = impact.subtract(e.position()).scale(0.06);
                e.setDeltaMovement(toImpact);
                // Probes the block 40 percent of that step ahead; if it has a collision shape, 0.1
                // upward speed is added to lift the entity over it.
                BlockPos nextPos = BlockPos.containing(e.position().add(toImpact.scale(0.4)));
                if (!level.getBlockState(nextPos).getCollisionShape(level, nextPos).isEmpty()) {
                    e.setDeltaMovement(e.getDeltaMovement().x, e.getDeltaMovement().y + 0.1, e.getDeltaMovement().z);
                }
                // Marks the entity so the changed velocity is sent to clients.
                e.hurtMarked = true;
            });

        }, level, () -> !done[0]);

        // Final damage burst after suction ends
        ServerScheduler.scheduleDelayed(SUCTION_DURATION_TICKS, () -> {
            // Setting done first makes any pull run still queued return at once.
            done[0] = true;
            // Targets are gathered again at burst time with the same sphere filter, so entities
            // pulled in during the window are also hit.
            level.getEntitiesOfClass(LivingEntity.class,
                new AABB(impact.x - SUCTION_RADIUS, impact.y - SUCTION_RADIUS, impact.z - SUCTION_RADIUS,
                         impact.x + SUCTION_RADIUS, impact.y + SUCTION_RADIUS, impact.z + SUCTION_RADIUS),
                e -> e != caster && e.isAlive() && Math.sqrt(e.distanceToSqr(impact.x, impact.y, impact.z)) <= SUCTION_RADIUS
            ).forEach(e -> { e.hurt(level.damageSources().playerAttack(caster), SUCTION_DAMAGE); reportHit(e, SUCTION_DAMAGE); });
        }, level);
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
