/*
 * Charges the caster forward for a few ticks and bashes living entities it passes through. Players
 * dash along their flattened look direction; NPCs must be a Mob with a current target and dash
 * toward it. The shared dash sets the launch velocity once. A scheduled task then checks a box
 * around the caster, damaging and knocking back each entity at most once per dash.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DashBashAbility extends Ability {

    private static final double DASH_SPEED   = 0.6;   // blocks/tick
    private static final int    DASH_TICKS   = 6;     // duration
    private static final double HIT_RADIUS   = 1.2;
    private static final float  KNOCKBACK    = 1.2f;
    private static final float  DAMAGE       = 4f;

    public DashBashAbility() {
        super("dash_bash", 5.0f, 15, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 4.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        Vec3 dir = player.getLookAngle();
        // Y is dropped before normalising, so the dash keeps the full 0.6 blocks per tick
        // horizontally whatever the pitch.
        Vec3 flat = new Vec3(dir.x, 0, dir.z).normalize().scale(DASH_SPEED);
        doDash(player, flat, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        if (!(npc instanceof Mob mob) || mob.getTarget() == null) return;
        // Normalised in 3D before y is dropped, so a height difference lowers horizontal speed: a
        // target 4 ahead and 3 up gives 0.8 × 0.6 = 0.48 blocks per tick.
        Vec3 toward = mob.getTarget().position().subtract(npc.position()).normalize().scale(DASH_SPEED);
        doDash(npc, new Vec3(toward.x, 0, toward.z), level);
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Shared dash logic ────────────────────────────────────────────────────

    private void doDash(LivingEntity caster, Vec3 vel, ServerLevel level) {
        // A 0.1 upward component lifts the caster slightly; hurtMarked makes the server send the
        // velocity change to the client.
        caster.setDeltaMovement(vel.x, 0.1, vel.z);
        caster.hurtMarked = true;
        // Shared by all scheduled runs of this dash, so each victim takes damage only once; the
        // fifth scheduler argument, the completion action, is null here.
        HashSet<UUID> alreadyHit = new HashSet<>();

        ServerScheduler.scheduleForDuration(0, 0, DASH_TICKS, () -> {
            Vec3 pos = caster.position();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    pos.x, pos.y + 0.8, pos.z,
                    1, 0.2, 0.2, 0.2, 0);
            level.sendParticles(ParticleTypes.POOF,
                    pos.x, pos.y + 0.5, pos.z, 2, 0.1, 0.1, 0.1, 0.02);

            AABB box = new AABB(
                    pos.x - HIT_RADIUS, pos.y - 0.5, pos.z - HIT_RADIUS,
                    pos.x + HIT_RADIUS, pos.y + 2.0, pos.z + HIT_RADIUS
            );

            var hits = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != caster && e.isAlive() && !alreadyHit.contains(e.getUUID()));

            hits.forEach(target -> {
                alreadyHit.add(target.getUUID());
                target.hurt(level.damageSources().mobAttack(caster), DAMAGE);
                Vec3 kb = target.position().subtract(caster.position()).normalize();
                // knockback pushes opposite to the given x and z, so passing the negated
                // caster-to-target direction drives the target away from the caster.
                target.knockback(KNOCKBACK, -kb.x, -kb.z);
                target.hurtMarked = true;
            });
        }, null, level);
    }
}
