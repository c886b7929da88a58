/*
 * Siphons mana from the nearest living entity inside a forward cone in a single instant hit,
 * turning any shortfall into health damage and refunding the mana taken to the caster. Only
 * server-side player casters act; NPC use does nothing. After the numbers are settled, a scheduled
 * callback draws three crossed particle lines between target and caster, with a pulse moving from
 * the target toward the caster. The line points are computed once, and the callback reads them
 * together with a one-element counter array that it advances on each call.
 */
package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Mana siphon targeting the nearest entity in the player's view. If the target is a player, they lose
 * mana; once their mana runs out, the remaining drain is dealt as HP damage. Other targets take the
 * full drain as HP damage. The caster regenerates mana equal to the mana drained. Three lines with
 * pulses traveling along them connect the target and the caster as a visual.
 *
 * Base drain = 3x attack damage, dealt in a single instantaneous hit (no DoT).
 */
public class ManaDrainAbility extends Ability {
    /**
     * Multiplies the caster's attack damage; an attack of 2 drains 6.
     */
    private static final float DRAIN_MULTIPLIER = 3.0f;
    /**
     * Half-width of the search cube around the caster's feet, so targets up to 16 blocks away on
     * each axis qualify, diagonals included.
     */
    private static final float TARGET_RANGE = 16.0f;
    private static final int LINE_COUNT = 3;
    /**
     * Passed to the scheduler as the duration of the line visual.
     */
    private static final int DURATION_TICKS = 40;
    private static final int PULSE_INTERVAL = 4;

    /**
     * Sample points per line; the pulse index is clamped to this count minus one.
     */
    private static final int POINTS_PER_LINE = 20;

    private static final DustParticleOptions LINE_PARTICLE = new DustParticleOptions(new Vector3f(0.0f, 0.75f, 1.0f), 0.6f);
    private static final DustParticleOptions PULSE_PARTICLE = new DustParticleOptions(new Vector3f(0.85f, 0.4f, 1.0f), 1.0f);

    public ManaDrainAbility() {
        super("mana_drain", 6.0f, 10, Set.of());
        this.hasOptimalDistance = true;
        this.optimalDistance = 10f;
    }

    @Override
    protected void execute(Player caster, ServerLevel level) {
        // Casters that are not server players get no effect and no message.
        if (!(caster instanceof ServerPlayer serverCaster)) return;

        LivingEntity target = getNearestTarget(caster, level);
        if (target == null) {
            caster.displayClientMessage(Component.literal("No target in range.").withColor(0xFFFF4444), true);
            return;
        }

        // Instant drain — no DoT
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // Falls back to an attack of 2 when the attribute is missing.
        float drainAmount = (attr != null ? (float) attr.getValue() : 2.0f) * DRAIN_MULTIPLIER;

        float actualManaDrained = 0f;
        float healthDamage = 0f;

        if (target instanceof ServerPlayer targetPlayer) {
            PlayerMevoData targetData = targetPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            int targetMana = targetData.getCurrentMana();
            // A player with no mana takes the whole drain as health damage and refunds nothing.
            if (targetMana <= 0) {
                healthDamage = drainAmount;
            } else if (targetMana >= drainAmount) {
                actualManaDrained = drainAmount;
                // The mana removed is truncated to an int: a drain of 7.5 against 10 mana removes
                // 7, and the caster's refund is also truncated to 7.
                targetData.consumeMana((int) drainAmount);
                PacketHandler.syncPlayerData(targetPlayer);
            } else {
                // Partial case: a drain of 6 against 4 mana takes all 4 mana and deals the
                // remaining 2 as health damage.
                actualManaDrained = targetMana;
                healthDamage = drainAmount - targetMana;
                targetData.consumeMana(targetMana);
                PacketHandler.syncPlayerData(targetPlayer);
            }
        } else {
            healthDamage = drainAmount;
        }

        // No hurt call is made when all of the drain came from mana.
        if (healthDamage > 0) {
            target.hurt(level.damageSources().mobAttack(caster), healthDamage);
        }

        // Give mana back to caster
        if (actualManaDrained > 0) {
            PlayerMevoData casterData = serverCaster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // The caster's gain equals the mana taken from the target; non-player targets give
            // nothing back.
            casterData.regenMana((int) actualManaDrained);
            PacketHandler.syncPlayerData(serverCaster);
        }

        // Brief burst visual then done
        spawnDrainEffect(level, target.position().add(0, target.getBbHeight() / 2f, 0),
                caster.position().add(0, caster.getBbHeight() / 2f, 0));
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }

    @Override
    public boolean isSelectable() { return true; }

    /**
     * Returns null when no living entity other than the caster lies inside both the search cube
     * and the view cone.
     */
    private static LivingEntity getNearestTarget(Player caster, ServerLevel level) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle().normalize();

        AABB searchBox = new AABB(
                caster.getX() - TARGET_RANGE, caster.getY() - TARGET_RANGE, caster.getZ() - TARGET_RANGE,
                caster.getX() + TARGET_RANGE, caster.getY() + TARGET_RANGE, caster.getZ() + TARGET_RANGE);

        // Entities outside the cone are filtered out first; the remaining one closest to the
        // caster's position wins, not the one nearest the line of sight.
        return level.getEntitiesOfClass(LivingEntity.class, searchBox,
                        e -> e != caster && e.isAlive())
                .stream()
                .filter(e -> {
                    Vec3 toTarget = e.position().add(0, e.getBbHeight() / 2f, 0).subtract(eye).normalize();
                    // Compares the unit vector from the eyes to the target's mid-height with the
                    // look vector; a dot product above 0.7 is an angle under about 45.6 degrees.
                    return toTarget.dot(look) > 0.7; // roughly 45-degree cone
                })
                .min(Comparator.comparingDouble(e -> e.distanceTo(caster)))
                .orElse(null);
    }

    /**
     * The endpoints are the mid-heights of target and caster at the moment of casting, so the
     * lines stay in place if either one moves.
     */
    private static void spawnDrainEffect(ServerLevel level, Vec3 from, Vec3 to) {
        // Build straight line point lists (3 lines fanned around the axis)
        List<List<Vec3>> lines = new ArrayList<>();
        for (int l = 0; l < LINE_COUNT; l++) {
            // With three lines the offsets are 0, 120 and 240 degrees around the vertical axis.
            double angleOffset = (2 * Math.PI * l) / LINE_COUNT;
            double spread = 0.25;
            Vec3 offsetFrom = from.add(Math.cos(angleOffset) * spread, 0, Math.sin(angleOffset) * spread);
            // The caster end uses the opposite angle, so each line crosses the axis between target
            // and caster; offsets are horizontal only and 0.25 blocks long.
            Vec3 offsetTo = to.add(Math.cos(angleOffset + Math.PI) * spread, 0, Math.sin(angleOffset + Math.PI) * spread);
            lines.add(buildLine(offsetFrom, offsetTo, POINTS_PER_LINE));
        }

        // One-element array so the lambda can change a counter it captures.
        final int[] pulseIndex = {0};

        // Each call redraws every line point, 60 particles in total, plus the pulse.
        ServerScheduler.scheduleForDuration(0, 2, DURATION_TICKS, () -> {
            // Draw line segments
            for (List<Vec3> line : lines) {
                for (Vec3 pt : line) {
                    level.sendParticles(LINE_PARTICLE, pt.x, pt.y, pt.z, 1, 0, 0, 0, 0);
                }
            }

            // Pulse traveling along lines (moves from 'from', the target, toward 'to', the caster)
            int idx = Math.min(pulseIndex[0], POINTS_PER_LINE - 1);
            // The pulse covers two neighbouring points; with the counter at 0, 2, …, 18 it walks
            // the 20 points, and from the tenth call on both indices stay clamped at 19, the
            // caster end.
            int idx2 = Math.min(pulseIndex[0] + 1, POINTS_PER_LINE - 1);
            for (List<Vec3> line : lines) {
                level.sendParticles(PULSE_PARTICLE, line.get(idx).x, line.get(idx).y, line.get(idx).z, 3, 0.05, 0.05, 0.05, 0);
                level.sendParticles(PULSE_PARTICLE, line.get(idx2).x, line.get(idx2).y, line.get(idx2).z, 3, 0.05, 0.05, 0.05, 0);
            }

            // Moves two points per call, matching the two-point width of the pulse.
            pulseIndex[0] += 2;
        }, null, level);
    }

    /** Builds a simple straight line of evenly-spaced sample points. */
    private static List<Vec3> buildLine(Vec3 start, Vec3 end, int steps) {
        List<Vec3> points = new ArrayList<>(steps);
        for (int i = 0; i < steps; i++) {
            // t runs from 0 to 1 in steps of 1/(steps − 1), so the first and last points are
            // exactly start and end; 20 steps give a spacing of 1/19 of the length.
            double t = (double) i / (steps - 1);
            points.add(start.lerp(end, t));
        }
        return points;
    }
}
