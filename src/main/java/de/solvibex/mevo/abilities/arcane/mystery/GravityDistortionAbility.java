/*
 * Lifts living entities near the player with a short levitation and an upward push. When the
 * levitation window ends it forces them downward and makes their next fall heavier. A static
 * synchronized set of UUIDs, FLOATING, links the ability to the fall event handler. execute adds
 * each target, onFall consumes that entry to boost one fall, and a delayed task removes entries
 * that never saw a fall.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.joml.Vector3f;

/**
 * Hebt alle Entities in 5 Block Radius für 1,5 Sekunden in die Luft.
 * Nach Ablauf fallen sie mit erhöhtem Fallschaden zu Boden.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class GravityDistortionAbility extends Ability {

    /**
     * Distance from the player's feet position; the box query is narrowed to this sphere.
     */
    private static final double RADIUS        = 5.0;
    /**
     * Length of the levitation effect and of the particle phase that ends in the downward push.
     */
    private static final int    FLOAT_TICKS   = 30; // 1,5 Sekunden
    /**
     * Vertical velocity set directly, replacing the current vertical motion.
     */
    private static final float  LIFT_FORCE    = 0.25f;
    // Trackt, welche Entities gerade aufwärts fliegen (für Fall-Detection)
    private static final java.util.Set<UUID> FLOATING =
            Collections.synchronizedSet(new HashSet<>());

    private static final DustParticleOptions DISTORT =
            new DustParticleOptions(new Vector3f(0.5f, 0.1f, 0.9f), 1.0f);
    private static final DustParticleOptions DISTORT_LIGHT =
            new DustParticleOptions(new Vector3f(0.8f, 0.6f, 1.0f), 0.6f);

    public GravityDistortionAbility() {
        super("gravity_distortion", 10, 40, java.util.Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        Vec3 center = player.position();
        AABB box = new AABB(center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                            center.x + RADIUS, center.y + RADIUS, center.z + RADIUS);

        // The box is only a broad query; the distance filter turns it into a 5-block sphere.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && e.position().distanceTo(center) <= RADIUS);

        // Without targets there are no particles, no scheduled tasks and no tracking.
        if (targets.isEmpty()) return;

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 1, center.z,
                20, 2.0, 0.3, 2.0, 0.02);
        level.sendParticles(DISTORT, center.x, center.y + 1, center.z,
                15, 1.5, 0.5, 1.5, 0.0);

        // Alle Ziele anheben
        targets.forEach(target -> {
            UUID id = target.getUUID();
            // Adding a UUID that is already tracked changes nothing.
            FLOATING.add(id);
            // Levitation ~1,5 Sekunden
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, FLOAT_TICKS, 0, false, false, false));
            // Sofort einen kräftigen Aufwärtsimpuls geben
            target.setDeltaMovement(target.getDeltaMovement().x, LIFT_FORCE, target.getDeltaMovement().z);
            // Marks the entity so the new velocity reaches clients.
            target.hurtMarked = true;
        });

        // Partikel-Animation während der Levitation
        final int[] tick = {0};
        // One-element array because the lambda needs a mutable counter. Runs with a period of 2
        // over the levitation window, then the second lambda performs the drop.
        ServerScheduler.scheduleForDuration(0, 2, FLOAT_TICKS, () -> {
            tick[0]++;
            // Spin grows by 0.25 radians per run, turning four particles spaced 90° apart on a
            // 0.5-block ring at each target's mid-height.
            double spin = (tick[0] / 4.0);
            targets.forEach(t -> {
                // Dead targets get no particles.
                if (!t.isAlive()) return;
                Vec3 tp = t.position().add(0, t.getBbHeight() / 2, 0);
                for (int i = 0; i < 4; i++) {
                    double a = 2 * Math.PI * i / 4 + spin;
                    level.sendParticles(DISTORT_LIGHT,
                            tp.x + Math.cos(a) * 0.5, tp.y, tp.z + Math.sin(a) * 0.5,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            });
        }, () -> {
            // Nach der Levitation: forciert nach unten schießen
            targets.forEach(target -> {
                // Dead targets are untracked straight away and not pushed.
                if (!target.isAlive()) { FLOATING.remove(target.getUUID()); return; }
                // Levitation entfernen und den Fall forcieren
                target.removeEffect(MobEffects.LEVITATION);
                // Cancels the levitation and sets a fixed downward speed of 0.3.
                target.setDeltaMovement(target.getDeltaMovement().x, -0.3, target.getDeltaMovement().z);
                target.hurtMarked = true;
            });
            // Einträge ohne Fall-Event (z.B. Landung im Wasser) nach kurzer Zeit verwerfen
            ServerScheduler.scheduleDelayed(FLOAT_TICKS, () -> targets.forEach(t -> FLOATING.remove(t.getUUID())), level);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    // Erhöhter Fallschaden: fangen wir Entities ab die in FLOATING sind und
    // deren Fall beendet wird
    @SubscribeEvent
    public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent event) {
        UUID id = event.getEntity().getUUID();
        if (!FLOATING.contains(id)) return;
        // The entry is removed on the first fall, so only one landing is boosted. A 5-block fall
        // becomes 14 blocks, with damage then multiplied by 1.5.
        FLOATING.remove(id);
        // Fallhöhe verdoppeln plus 4 Blöcke, Schaden ×1,5
        event.setDistance(event.getDistance() * 2f + 4f);
        event.setDamageMultiplier(1.5f);
    }
}
