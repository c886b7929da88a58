/*
 * Lets a player place short-lived vertical fire rings, tracked in a static per-player deque keyed
 * by UUID. execute picks a horizontal facing and a hover point via getGroundHover, and spawnRing
 * appends the ring. Each server tick of the owning player, onPlayerTick counts every ring down,
 * draws it, burns entities in its wall, and checks whether the airborne player flew through the
 * opening. A fly-through grants Speed, launches a scheduled straight-line bolt from the ring's top
 * at the nearest living entity, and may spawn a follow-up ring nearby. Rings exist only in memory
 * and are dropped on logout.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Ring of Fire – lets the caster place a hovering <b>fire ring</b> up to 5 blocks in front.
 * <ul>
 *   <li>Ring hovers <b>1.7 blocks</b> above the ground it spawned on.</li>
 *   <li>Maximum <b>3</b> rings per player – placing another discards the oldest.</li>
 *   <li>Ring lasts <b>7&nbsp;seconds</b>.</li>
 *   <li>Entities touching the ring's wall take fire damage and are set alight.</li>
 *   <li>Passing through the hole while airborne applies short‑time Speed, fires a bolt at the
 *       nearest living entity and, while fewer than <b>3</b> rings exist, spawns a new ring
 *       2–8&nbsp;blocks sideways.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class RingOfFireAbility extends SelectableAbility {
    private static final float  DAMAGE_MULT       = 1.0F;
    private static final double RING_RADIUS       = 1.6;
    private static final double RING_THICKNESS    = 0.35;
    /**
     * Ticks at 20 per second, so 140 ticks; counted down once per owner player tick.
     */
    private static final int    RING_DURATION     = 7 * 20;
    private static final double MAX_PLACE_DIST    = 5.0;
    /**
     * Upper bound of the sideways distance for follow-up rings; randomXZOffset keeps the lower
     * bound at 2 blocks.
     */
    private static final double SPAWN_RADIUS      = 8.0;
    private static final int    MAX_RINGS         = 3;
    private static final float   RING_HOVER_Y     = 1.7F;

    /**
     * Per-ring state; center and normal never change after creation, while ticksLeft and triggered
     * are mutated from the tick handler.
     */
    private static class FireRing {
        final UUID   id        = UUID.randomUUID();
        final UUID   ownerUUID;
        final Vec3   center;
        final Vec3   normal;
        int          ticksLeft = RING_DURATION;
        /**
         * Set on the first fly-through so a ring grants Speed, fires a bolt and spawns a follow-up
         * at most once.
         */
        boolean      triggered = false;

        FireRing(UUID owner, Vec3 center, Vec3 normal) {
            this.ownerUUID = owner; this.center = center; this.normal = normal;
        }
    }

    /**
     * Keyed by owner UUID; the deque is ordered oldest first, which spawnRing relies on when it
     * drops the oldest ring.
     */
    private static final Map<UUID, Deque<FireRing>> RINGS = new HashMap<>();

    public RingOfFireAbility() {
        super("ring_of_fire", 5.0F, 75, Set.of());
        this.abilityProperties = Set.of(AbilityProperty.FIRE);
        this.canBeUsedByNPC    = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Vec3 look = player.getLookAngle();
        // The look vector is flattened so every ring stands vertical, facing the direction the
        // caster looks.
        Vec3 normal = new Vec3(look.x, 0, look.z).normalize();
        // Looking straight up or down leaves almost no horizontal length, so the facing falls back
        // to +X.
        if (normal.lengthSqr() < 0.01) normal = new Vec3(1, 0, 0);
        Vec3 flatPos = player.position().add(normal.scale(MAX_PLACE_DIST));
        Vec3 center  = getGroundHover(flatPos, sp, level);
        spawnRing(sp, level, center, normal);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {/*NPC not supported*/ }

    private static void spawnRing(ServerPlayer player, ServerLevel level, Vec3 center, Vec3 normal) {
        UUID pid = player.getUUID();
        Deque<FireRing> rings = RINGS.computeIfAbsent(pid, k -> new ArrayDeque<>());

        // Keeps at most three rings from casting: with three present the oldest (head) is removed
        // before the new one is appended.
        if (rings.size() >= 3) rings.pollFirst();
        rings.addLast(new FireRing(pid, center, normal));
    }

    /**
     * Tries three placements in order: the block hit along the look ray, then ground found by a
     * vertical ray through flatPos, then the caster's own height; each is raised by RING_HOVER_Y.
     */
    private static Vec3 getGroundHover(Vec3 flatPos, ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 lookEnd = eye.add(player.getLookAngle().scale(MAX_PLACE_DIST));
        var lookHit = level.clip(new ClipContext(eye, lookEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        if (lookHit.getType() != HitResult.Type.MISS) {
            // Any collider hit counts, so aiming at a wall puts the ring 1.7 above the point
            // struck on that wall.
            return lookHit.getLocation().add(0, RING_HOVER_Y, 0);
        }

        // The vertical ray spans 5 blocks above to 5 below flatPos, so ground more than 5 blocks
        // below falls through to the last case.
        Vec3 above = new Vec3(flatPos.x, flatPos.y + MAX_PLACE_DIST, flatPos.z);
        Vec3 below = new Vec3(flatPos.x, flatPos.y - MAX_PLACE_DIST, flatPos.z);
        var downHit = level.clip(new ClipContext(above, below, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (downHit.getType() != HitResult.Type.MISS) {
            return downHit.getLocation().add(0, RING_HOVER_Y, 0);
        }

        return new Vec3(flatPos.x, player.getY() + RING_HOVER_Y, flatPos.z);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Rings are advanced only from their owner's ticks, so a ring exists only while its owner
        // is ticking on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        UUID pid = player.getUUID();
        Deque<FireRing> rings = RINGS.get(pid);
        if (rings == null || rings.isEmpty()) return;

        Iterator<FireRing> it = rings.iterator();
        // New rings are collected here and appended after the loop, because adding to the deque
        // while iterating it would break the iterator.
        List<FireRing> toAdd = new ArrayList<>();
        while (it.hasNext()) {
            FireRing ring = it.next();

            // Pre-decrement: a ring created with 140 is removed on its 140th tick.
            if (--ring.ticksLeft <= 0) { it.remove(); continue; }

            // Particles every second game tick and damage every tenth, so contact with the wall
            // deals at most one hit per half second.
            if (level.getGameTime() % 2 == 0) drawRingParticles(level, ring);
            if (level.getGameTime() % 10 == 0) damageNearRing(level, player, ring);

            if (!ring.triggered && isPlayerInHole(player, ring) && !player.onGround()) {
                ring.triggered = true;
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3 * 20, 0, false, true, true));

                fireApexBolt(player, level, ring);

                // The size check sees the deque before this tick's toAdd rings are appended.
                if (rings.size() < MAX_RINGS) {
                    Vec3 offset = randomXZOffset(level.getRandom(), SPAWN_RADIUS);
                    Vec3 newCenter = ring.center.add(offset.x, 0, offset.z);
                    newCenter = snapToGround(newCenter, level);
                    toAdd.add(new FireRing(pid, newCenter, ring.normal));
                }
            }
        }
        rings.addAll(toAdd);
    }

    /**
     * Whether the player's eyes are inside the ring's opening, close to its plane.
     */
    private static boolean isPlayerInHole(ServerPlayer player, FireRing ring) {
        // Uses the eye position, so it is the head that must pass through the opening.
        Vec3 rel = player.getEyePosition().subtract(ring.center);

        double alongNormal = rel.dot(ring.normal);
        if (Math.abs(alongNormal) > 1.0) return false;

        Vec3 lateralVec = rel.subtract(ring.normal.scale(alongNormal));
        double lateral = lateralVec.length();

        // Inside means within 1 block of the plane and less than 1.25 (1.6 minus 0.35) from the
        // axis; e.g. eyes 0.5 in front and 1.0 off-centre count as inside.
        return lateral < (RING_RADIUS - RING_THICKNESS);
    }

    private static void damageNearRing(ServerLevel level, ServerPlayer owner, FireRing ring) {
        // r is 2.4; it sizes the search cube and is the outer edge of the damaging band.
        final double r = RING_RADIUS + RING_THICKNESS + 0.45;
        final float  baseDmg = DAMAGE_MULT * 2.0F;

        level.getEntitiesOfClass(LivingEntity.class,
                new AABB(ring.center.x - r, ring.center.y - r, ring.center.z - r,
                        ring.center.x + r, ring.center.y + r, ring.center.z + r),
                e -> e != owner && e.isAlive()).forEach(e -> {
            Vec3 rel = e.position().add(0, e.getBbHeight() / 2.0F, 0).subtract(ring.center);
            double along = Math.abs(rel.dot(ring.normal));
            double lateral = rel.subtract(ring.normal.scale(rel.dot(ring.normal))).length();
            // The wall is a band 1.25 to 2.4 from the axis and under 0.6 from the plane, measured
            // at the entity's mid-height; an entity 0.3 from the plane and 1.8 from the axis is
            // hit, one at 1.0 from the axis is in the hole and is spared.
            boolean inWall = along < 0.6 && lateral >= (RING_RADIUS - RING_THICKNESS) && lateral <= r;
            if (inWall) {
                e.hurt(level.damageSources().playerAttack(owner), baseDmg);
                e.igniteForSeconds(2);
            }
        });
    }

    private static final DustParticleOptions BOLT_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0f, 0.25f, 0.0f), 1.2f);
    private static final float BOLT_DAMAGE     = 2.0F;
    private static final double BOLT_SPEED     = 0.9;
    private static final float BOLT_HIT_RADIUS = 1.0F;
    private static final int BOLT_MAX_TICKS    = 80;
    private static final double BOLT_FIND_RANGE = 12.0;

    private static void fireApexBolt(ServerPlayer player, ServerLevel level, FireRing ring) {

        // The normal is always horizontal, so adding the radius straight up gives the top point of
        // the drawn circle.
        Vec3 apex = ring.center.add(0, RING_RADIUS, 0);

        var nearby = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(apex.x - BOLT_FIND_RANGE, apex.y - BOLT_FIND_RANGE, apex.z - BOLT_FIND_RANGE,
                        apex.x + BOLT_FIND_RANGE, apex.y + BOLT_FIND_RANGE, apex.z + BOLT_FIND_RANGE),
                e -> e != player && e.isAlive());

        // The search area is a cube of 12 in each direction, and the nearest entity is chosen by
        // squared distance to the apex.
        LivingEntity target = nearby.stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(apex.x, apex.y, apex.z)))
                .orElse(null);
        if (target == null) return;

        // Direction is fixed at launch, aimed at the target's mid-height, so the bolt flies
        // straight 0.9 blocks per step and does not follow a moving target.
        Vec3 dir = target.position().add(0, target.getBbHeight() / 2.0F, 0)
                .subtract(apex).normalize().scale(BOLT_SPEED);

        // Single-element arrays let the scheduled lambda update position and hit state, since
        // captured locals must be effectively final.
        final Vec3[] pos = { apex };
        final boolean[] hit = { false };

        ServerScheduler.scheduleRepeating(0, 1, BOLT_MAX_TICKS, () -> {
            // Once anything is hit the body does nothing, even if it is called again.
            if (hit[0]) return;

            Vec3 cur = pos[0];
            level.sendParticles(
                    BOLT_PARTICLE,
                    cur.x, cur.y, cur.z,
                    4,
                    0.05, 0.05, 0.05,
                    0.0
            );
            level.sendParticles(ParticleTypes.FLAME,
                    cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0.01);

            var box = new AABB(cur.x - BOLT_HIT_RADIUS, cur.y - BOLT_HIT_RADIUS, cur.z - BOLT_HIT_RADIUS,
                    cur.x + BOLT_HIT_RADIUS, cur.y + BOLT_HIT_RADIUS, cur.z + BOLT_HIT_RADIUS);

            // Takes the first living entity in the 1-block box, which need not be the chosen
            // target; the owner is excluded.
            level.getEntitiesOfClass(LivingEntity.class, box, e -> e != player && e.isAlive())
                    .stream()
                    .findFirst()
                    .ifPresent(e -> {
                        float dmg = DAMAGE_MULT * BOLT_DAMAGE;
                        e.hurt(level.damageSources().playerAttack(player), dmg);
                        e.igniteForSeconds(3);
                        hit[0] = true;
                        level.sendParticles(ParticleTypes.LAVA,
                                cur.x, cur.y, cur.z, 8, 0.3, 0.3, 0.3, 0.10);
                    });

            if (!hit[0]) {
                BlockPos bp = BlockPos.containing(cur);
                // Entity hits are tested before blocks, and the step is taken only after both
                // tests, so each checked point is where the particles were just drawn.
                if (!level.getBlockState(bp).isAir()) {
                    hit[0] = true;
                    level.sendParticles(ParticleTypes.LAVA,
                            cur.x, cur.y, cur.z, 6, 0.2, 0.2, 0.2, 0.05);
                    return;
                }
            }

            pos[0] = cur.add(dir);

        }, level, () -> !hit[0]);
    }


    private static void drawRingParticles(ServerLevel level, FireRing ring) {
        Vec3 up = new Vec3(0, 1, 0);
        // With a horizontal unit normal, right is horizontal and upAxis vertical, so the circle
        // lies in the plane facing the normal; a vertical normal would make these crosses zero.
        Vec3 right = ring.normal.cross(up).normalize();
        Vec3 upAxis = ring.normal.cross(right).normalize();

        // 36 points place a flame every 10 degrees around the 1.6-radius circle.
        int points = 36;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            Vec3 pos = ring.center.add(right.scale(cos * RING_RADIUS)).add(upAxis.scale(sin * RING_RADIUS));
            level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.01);
            level.sendParticles(ParticleTypes.SMALL_FLAME, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static Vec3 randomXZOffset(RandomSource rng, double radius) {
        double angle = rng.nextDouble() * Math.PI * 2;
        // Distance is uniform in [2, radius), so with SPAWN_RADIUS 8 a follow-up ring lands 2 to 8
        // blocks away.
        double dist = 2.0 + rng.nextDouble() * (radius - 2.0);
        return new Vec3(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
    }

    private static Vec3 snapToGround(Vec3 pos, ServerLevel level) {
        // Scans from pos.y down six block levels for the first non-air block; if none is found the
        // position is returned unchanged.
        for (int dy = 0; dy <= 5; dy++) {
            BlockPos bp = BlockPos.containing(pos.x, pos.y - dy, pos.z);
            if (!level.getBlockState(bp).isAir()) {
                // The result is pos.y minus dy plus 2.7; e.g. pos.y 71.7 with the first solid
                // block at dy 2 gives 72.4.
                return new Vec3(pos.x, pos.y - dy + 1.0 + RING_HOVER_Y, pos.z);
            }
        }
        return pos;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the player's rings, which would otherwise stay in the static map with nothing
        // left to advance them.
        RINGS.remove(event.getEntity().getUUID());
    }
}
