/*
 * Moves a player horizontally up to ten blocks over ten ticks. During the dash the player is
 * invisible and surrounded by a swarm of bats that have no AI. execute finds the end point with
 * findDashEnd, spawns the bats, then schedules one ServerScheduler task per tick. Each task
 * teleports the player to its interpolated point, drags the bats along by their offsets, and bites
 * each living entity in a box around that point. The tasks share the bat list and a set of hit
 * UUIDs, and the last task discards the bats.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SwarmDashAbility extends Ability {

    /**
     * Serves both as the number of scheduled steps and as the divisor of the interpolation
     * fraction, so each step covers one tenth of the path.
     */
    private static final int DASH_TICKS = 10;
    private static final double DASH_DIST = 10.0;
    private static final int BAT_COUNT = 10;
    /**
     * Half-width of the cube searched at each step, giving a 3 by 3 by 3 block box centred on the
     * player's feet.
     */
    private static final float HIT_RADIUS = 1.5f;

    // World-space offsets from the player position: {x, y, z}
    private static final double[][] BAT_OFFSETS = {
        {0.8, 0.5, 0.4}, {-0.7, 0.3, 0.6}, {0.3, 1.0, -0.5}, {-0.5, 0.8, -0.7},
        {1.0, 0.2, 0.2}, {-1.0, 0.6, 0.3}, {0.2, 1.2, 0.8}, {-0.3, 0.4, -0.9},
        {0.6, 0.9, -0.3}, {-0.8, 1.1, 0.5}
    };

    public SwarmDashAbility() {
        super("swarm_dash", 7.0f, 50, Set.of());
        canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 start = sp.position();
        // The Y component is dropped before normalizing, so looking up or down still dashes level
        // along the horizontal facing.
        Vec3 dir = new Vec3(sp.getLookAngle().x, 0, sp.getLookAngle().z).normalize();
        Vec3 end = findDashEnd(sp, level, dir);

        // Lasts DASH_TICKS + 2 = 12 ticks, covering all ten scheduled steps; the three false flags
        // hide the effect's particles and icon.
        sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, DASH_TICKS + 2, 0, false, false, false));

        // Spawn bat swarm around the player
        List<Bat> bats = new ArrayList<>();
        for (double[] offset : BAT_OFFSETS) {
            // create may return null, and such bats are skipped, so the list can hold fewer than
            // ten bats.
            Bat bat = EntityType.BAT.create(level);
            if (bat != null) {
                bat.setPos(start.x + offset[0], start.y + offset[1], start.z + offset[2]);
                // With no AI and no gravity the bats stay exactly where setPos puts them on each
                // step.
                bat.setNoAi(true);
                bat.setInvulnerable(true);
                bat.setSilent(true);
                bat.setNoGravity(true);
                level.addFreshEntity(bat);
                bats.add(bat);
            }
        }

        // UUID set prevents double-hitting any one target across the dash
        Set<UUID> hit = new HashSet<>();
        // The caster is seeded into the set so the box around its own position never bites it.
        hit.add(sp.getUUID());

        for (int t = 1; t <= DASH_TICKS; t++) {
            final int tick = t;
            // Computed before scheduling; for example tick 5 gives fraction 5/10 = 0.5, the
            // midpoint, and tick 10 lands exactly on end.
            Vec3 stepPos = start.lerp(end, (double) tick / DASH_TICKS);

            // The delay equals the step index, so step t runs t ticks after the cast.
            ServerScheduler.scheduleDelayed(tick, () -> {
                // Once the caster is dead, every remaining task only discards the bats and skips
                // movement and biting.
                if (!sp.isAlive()) {
                    bats.forEach(b -> { if (b.isAlive()) b.discard(); });
                    return;
                }

                // Move player to dash step
                sp.teleportTo(stepPos.x, stepPos.y, stepPos.z);

                // Update bat positions
                for (int i = 0; i < bats.size() && i < BAT_OFFSETS.length; i++) {
                    Bat bat = bats.get(i);
                    if (!bat.isAlive()) continue;
                    double[] off = BAT_OFFSETS[i];
                    bat.setPos(stepPos.x + off[0], stepPos.y + off[1], stepPos.z + off[2]);
                }

                // Bite any nearby targets not yet hit
                AABB hitBox = new AABB(
                    stepPos.x - HIT_RADIUS, stepPos.y - HIT_RADIUS, stepPos.z - HIT_RADIUS,
                    stepPos.x + HIT_RADIUS, stepPos.y + HIT_RADIUS, stepPos.z + HIT_RADIUS
                );
                // The filter reads the shared hit set, so an entity that stays inside several
                // consecutive boxes is bitten only once over the whole dash.
                level.getEntitiesOfClass(LivingEntity.class, hitBox,
                    e -> !hit.contains(e.getUUID()) && e.isAlive()
                ).forEach(t2 -> {
                    hit.add(t2.getUUID());
                    BiteAbility.applyBite(sp, t2, level);
                });

                // Clean up bats on the final step
                if (tick == DASH_TICKS) {
                    bats.forEach(b -> { if (b.isAlive()) b.discard(); });
                }
            }, level);
        }
    }

    /**
     * Steps forward in 0.5-block increments and stops just before the first non-air
     * block. The direction is horizontal, so Y stays at the starting height.
     */
    private static Vec3 findDashEnd(ServerPlayer player, ServerLevel level, Vec3 dir) {
        Vec3 origin = player.position();
        double step = 0.5;
        Vec3 last = origin;
        // With a step of 0.5 and DASH_DIST 10.0 this samples at most 20 points, from d = 0.5
        // through d = 10.0.
        for (double d = step; d <= DASH_DIST; d += step) {
            Vec3 candidate = origin.add(dir.scale(d));
            BlockPos bp = BlockPos.containing(candidate);
            // Only the block containing the foot-level sample is tested. On the first non-air
            // block, last keeps the previous air sample; if the very first sample is blocked,
            // origin is returned and the dash moves nowhere.
            if (!level.getBlockState(bp).isAir()) break;
            last = candidate;
        }
        return last;
    }

    /**
     * Does nothing, in line with canBeUsedByNPC being false.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }
}
