package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.divine.grey.SummonDecoyAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Burst of rainbow particles in a 5-block sphere. All living entities in the radius are
 * blinded, damaged, and have their AI target cleared if it was the caster.
 *
 * <ul>
 *   <li>Blind duration depends on tier comparison: 3s (higher tier target) / 4s (equal tier) / 5s (lower tier target)
 *   <li>Damage = {@code ATTACK_DAMAGE × 1.5}, or 3 if the caster has no attack damage attribute
 *   <li>Clears enemy AI target (doesn't prevent new targeting next tick)
 *   <li>If the caster has an active decoy clone, the burst is centered on the clone
 * </ul>
 */
public class PixieDustAbility extends Ability {

    /**
     * One radius serves both the target sphere and the ring animation. The search box is 10 blocks
     * on a side and is then cut down to the sphere.
     */
    private static final float RADIUS = 5.0f;
    private static final int PARTICLE_COUNT = 80;
    private static final int PARTICLE_DURATION = 20;

    /**
     * Seven colours. The burst steps through them by particle index, and the ring picks one per
     * run from the game time.
     */
    private static final DustParticleOptions[] RAINBOW = {
            new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.2f), 0.8f),
            new DustParticleOptions(new Vector3f(1.0f, 0.6f, 0.1f), 0.8f),
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.1f), 0.8f),
            new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.2f), 0.8f),
            new DustParticleOptions(new Vector3f(0.2f, 0.6f, 1.0f), 0.8f),
            new DustParticleOptions(new Vector3f(0.6f, 0.2f, 1.0f), 0.8f),
            new DustParticleOptions(new Vector3f(1.0f, 0.4f, 0.8f), 0.8f),
    };

    public PixieDustAbility() {
        super("pixie_dust",
                7.0f,
                30,
                Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 5.0f;
    }

    // ── Selector ──────────────────────────────────────────────────────────────

    @Override
    public boolean isSelectable() {
        return true;
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        int casterTier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Mid-height of the bounding box. For a 1.8-tall player the centre is 0.9 above the feet.
        Vec3 center = player.position().add(0, player.getBbHeight() / 2f, 0);
        // If clone mode is active, particles and enemy detection use the clone's position
        Optional<Vec3> clonePos = SummonDecoyAbility.getClonePosition(sp.getUUID(), level);
        // Both the particles and the target search use the clone's position when there is one. The
        // caster is still excluded by identity, wherever the caster stands.
        Vec3 castCenter = clonePos.orElse(center);
        spawnRainbowParticles(level, castCenter);
        applyEffects(sp, level, castCenter, casterTier);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        Vec3 center = npc.position().add(0, npc.getBbHeight() / 2f, 0);
        spawnRainbowParticles(level, center);
        applyEffectsNPC(npc, level, center, 4); // NPCs treated as equal tier
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    private static void spawnRainbowParticles(ServerLevel level, Vec3 center) {
        // Core burst
        int colorIdx = 0;
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            double theta = Math.random() * 2 * Math.PI;
            // acos(1 − 2u) spreads directions evenly over the sphere instead of bunching them at
            // the poles.
            double phi = Math.acos(1 - 2 * Math.random());
            // The cube root keeps the points evenly spread through the volume rather than crowded
            // at the centre; u = 0.125 gives r = 2.5.
            double r = RADIUS * Math.cbrt(Math.random());
            double x = center.x + r * Math.sin(phi) * Math.cos(theta);
            double y = center.y + r * Math.sin(phi) * Math.sin(theta);
            double z = center.z + r * Math.cos(phi);
            // The index runs to 80 over 7 colours, so each colour appears 11 or 12 times.
            level.sendParticles(RAINBOW[colorIdx % RAINBOW.length], x, y, z, 1, 0, 0, 0, 0);
            colorIdx++;
        }
        // Color-cycling ring animation over PARTICLE_DURATION ticks, centered on the captured position.
        ServerScheduler.scheduleForDuration(2, 2, PARTICLE_DURATION, () -> {
            // Each scheduled run reads the current game time, so the ring's colour changes as
            // ticks pass.
            int ringColor = (int) (level.getGameTime() % RAINBOW.length);
            int ringCount = 24;
            for (int i = 0; i < ringCount; i++) {
                double angle = 2 * Math.PI * i / ringCount;
                double x = center.x + RADIUS * Math.cos(angle);
                // Vertical jitter of up to ±1.5 blocks around the centre height.
                double y = center.y + (Math.random() - 0.5) * 3;
                double z = center.z + RADIUS * Math.sin(angle);
                level.sendParticles(RAINBOW[ringColor], x, y, z, 1, 0, 0, 0, 0);
            }
        });
    }

    // ── Effects ───────────────────────────────────────────────────────────────

    private void applyEffects(ServerPlayer caster, ServerLevel level, Vec3 center, int casterTier) {
        float damage = 3.0f;
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        // The value 3 applies only when the attribute is missing. A player's base attack damage of
        // 1.0 gives 1.5.
        if (attr != null) damage = (float) attr.getValue() * 1.5f;

        // Distance is measured from each target's feet position to castCenter. Comparing squared
        // values with 25 avoids a square root.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(
                        center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                        center.x + RADIUS, center.y + RADIUS, center.z + RADIUS),
                e -> e != caster && e.isAlive() && e.distanceToSqr(center) <= RADIUS * RADIUS);

        for (LivingEntity target : targets) {
            int targetTier = getTargetTier(target);
            int blindTicks = getBlindDuration(casterTier, targetTier);
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindTicks, 0, false, true, true));
            target.hurt(level.damageSources().playerAttack(caster), damage);
            // Targets are compared by UUID. Only a mob currently targeting the caster loses its
            // target.
            if (target instanceof Mob mob && mob.getTarget() != null
                    && mob.getTarget().getUUID().equals(caster.getUUID())) {
                mob.setTarget(null);
            }
        }
    }

    private void applyEffectsNPC(LivingEntity caster, ServerLevel level, Vec3 center, int casterTier) {
        AttributeInstance attr = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = attr != null ? (float) attr.getValue() * 1.5f : 3.0f;

        // Here the radius is measured from the caster's position, not from center. Blindness is
        // always 80 ticks, whatever the tiers.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(
                        center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                        center.x + RADIUS, center.y + RADIUS, center.z + RADIUS),
                e -> e != caster && e.isAlive() && e.distanceTo(caster) <= RADIUS);

        targets.forEach(target -> {
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, true, true));
            target.hurt(level.damageSources().mobAttack(caster), damage);
            // Identity comparison is used here, where the player path compares UUIDs.
            if (target instanceof Mob mob && mob.getTarget() == caster) {
                mob.setTarget(null);
            }
        });
    }

    /**
     * Determine blind duration based on race tier comparison.
     * Higher tier target: 3s (60t). Lower tier target: 5s (100t). Equal tier: 4s (80t).
     */
    private static int getBlindDuration(int casterTier, int targetTier) {
        if (targetTier > casterTier) return 60;   // 3s — higher tier target
        else if (targetTier < casterTier) return 100; // 5s — lower tier target
        else return 80;                           // 4s — equal tier
    }

    /**
     * Extract race tier from an entity. Player → their race_point. Non-player → 4.
     */
    private static int getTargetTier(LivingEntity target) {
        if (target instanceof ServerPlayer sp) {
            return sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        }
        return 4; // NPCs treated as equal tier
    }
}
