/*
 * Pushes the player slightly forward along their flat look direction and sends an energy bolt
 * along the full look direction. The bolt is a position advanced by a repeating scheduled task,
 * not an entity. Each step draws particles, damages the first living entity within half a block
 * and ends, ends on a non-air block, and otherwise moves the bolt 1.2 blocks. Damage falls off
 * linearly with the distance travelled.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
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
 * Qi Blast — fires a compressed energy projectile via scheduler-driven step loop.
 */
public class QiBlastAbility extends SelectableAbility {

    private static final double PROJECTILE_SPEED = 1.2;
    /**
     * Range in blocks. At 1.2 blocks per step the distance reaches 6.0 on the fifth step, which
     * ends the bolt.
     */
    private static final int    MAX_DIST         = 5;
    private static final float  DAMAGE_CLOSE     = 2.0f;
    private static final float  DAMAGE_FAR       = 0.5f;
    private static final double PUSH_STRENGTH    = 0.35;

    private static final DustParticleOptions ENERGY =
            new DustParticleOptions(new Vector3f(0.5f, 0.9f, 1.0f), 1.5f);

    public QiBlastAbility() {
        super("qi_blast", 6.0f, 50, Set.of());
        this.canBeUsedByNPC     = true;
        this.hasOptimalDistance = true;
        this.optimalDistance    = 3.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Vec3 look = sp.getLookAngle().normalize();
        // The push uses only the horizontal part of the look, so looking up or down does not
        // launch the player. hurtMarked makes the server send the new velocity to the client.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        sp.setDeltaMovement(flat.x * PUSH_STRENGTH, 0.1, flat.z * PUSH_STRENGTH);
        sp.hurtMarked = true;

        Vec3 start = sp.getEyePosition().add(look.scale(0.6));
        Vec3 vel   = look.scale(PROJECTILE_SPEED);
        // Arrays hold the state the lambda changes across steps, because captured locals must be
        // effectively final.
        Vec3[] pos = {start};
        boolean[] done = {false};
        double[] dist = {0};

        // Nine is more than the five steps the range allows, so the range check sets done first.
        int maxTicks = 9;

        ServerScheduler.scheduleRepeating(1, 1, maxTicks, () -> {
            if (done[0]) return;
            Vec3 cur = pos[0];

            level.sendParticles(ENERGY, cur.x, cur.y, cur.z, 3, 0.1, 0.1, 0.1, 0);
            level.sendParticles(ParticleTypes.CRIT,
                    cur.x, cur.y, cur.z, 1, 0.05, 0.05, 0.05, 0);

            level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(
                                    cur.x - 0.5, cur.y - 0.5, cur.z - 0.5,
                                    cur.x + 0.5, cur.y + 0.5, cur.z + 0.5),
                            e -> e != sp && e.isAlive())
                    .stream().findFirst().ifPresent(e -> {
                        done[0] = true;
                        // Distance is read before this step's advance, so a hit at the start point
                        // takes full damage. Example: at 2.4 blocks t is 0.48 and base damage is
                        // 2.0 − 0.48 × 1.5 = 1.28, before the equipment multiplier.
                        float t = (float) Math.min(1.0, dist[0] / MAX_DIST);
                        float dmg = (DAMAGE_CLOSE + t * (DAMAGE_FAR - DAMAGE_CLOSE))
                                * getEquipmentDamageMultiplier(sp);
                        e.hurt(level.damageSources().playerAttack(sp), dmg);
                        reportHit(e, dmg);
                        level.sendParticles(ParticleTypes.EXPLOSION,
                                cur.x, cur.y, cur.z, 1, 0, 0, 0, 0);
                    });

            // Blocks are tested only at each step's sampled point, and the test is skipped once an
            // entity has been hit.
            if (!done[0] && !level.getBlockState(
                    BlockPos.containing(cur)).isAir()) {
                done[0] = true;
            }

            dist[0] += PROJECTILE_SPEED;
            if (dist[0] >= MAX_DIST) done[0] = true;
            // The position moves only after the checks, so each step tests the same point where
            // its particles were drawn.
            pos[0] = cur.add(vel);
        }, level, () -> !done[0]);
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
