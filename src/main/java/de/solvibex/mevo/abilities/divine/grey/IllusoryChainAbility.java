package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Illusory Chain.
 *
 * Target not profiled by the caster and above 50% sanity → Slowness(8) + Jump Boost(128).
 * Profiled target or sanity at or below 50% → LIGHTNING property instead.
 * In both cases the target is held in place and 3 chain FX are shown.
 *
 * Duration = 60 ticks base.
 * If target tier > caster tier: duration reduced by tier difference × 20 ticks,
 * with a minimum of 20 ticks (1 s).
 *   Example: tier-4 player vs tier-1 caster → 60 − 3×20 = 0 → clamped to 20.
 */
public class IllusoryChainAbility extends SelectableAbility {

    /**
     * Duration examples: caster tier 2 against a tier-3 player gives 60 − 20 = 40 ticks. Against a
     * weaker target the difference clamps to 0, giving the full 60.
     */
    private static final float RANGE         = 10.0f;
    private static final int   BASE_DURATION = 60; // ticks

    private static final DustParticleOptions GOLD_CHAIN =
            new DustParticleOptions(new Vector3f(1.0f, 0.75f, 0.0f), 1.2f);

    public IllusoryChainAbility() {
        super("illusory_chain", 12.0f, 55, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        LivingEntity target = getTargetedEntity(sp, level);
        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // ── Tier comparison → duration reduction ──────────────────────────────
        int casterTier = sp.getData(
                AttachmentRegistry.PLAYER_MEVO_DATA.get())
                .getRacePoint();
        int targetTier = getEntityTier(target);
        int tierDiff   = Math.max(0, targetTier - casterTier);
        // The 20-tick floor means any tier gap of 2 or more gives the same 1-second bind.
        int durationTicks = Math.max(20, BASE_DURATION - (tierDiff * 20));

        // ── MIND property ─────────────────────────────────────────────────────
        AbilityPropertyApplier.apply(AbilityProperty.MIND, sp, target, level);

        // ── LIGHTNING check at cast time ──────────────────────────────────────
        // Max sanity is taken as three times max health.
        float maxSanity = target.getMaxHealth() * 3f;
        // Max sanity is three times max health, so a 20-health target has 60 max sanity. The 0.5
        // threshold below is inclusive.
        SanityComponent sanity = target.getData(AttachmentRegistry.SANITY.get());
        boolean lightningMode = false;

        if (target instanceof ServerPlayer tp) {
            boolean fullyProfiled = PersonalityProfileAbility.isProfiled(sp.getUUID(), tp.getUUID());
            if (fullyProfiled || sanity.getPercent(maxSanity) <= 0.5f) lightningMode = true;
        } else {
            if (sanity.getPercent(maxSanity) <= 0.5f) lightningMode = true;
        }

        if (!lightningMode) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, durationTicks,  8, false, true, true));
            // Jump Boost is applied with ambient, particles and icon all off, so only Slowness
            // shows to the target.
            target.addEffect(new MobEffectInstance(
                    MobEffects.JUMP,             durationTicks, 128, false, false, false));
        } else {
            AbilityPropertyApplier.apply(AbilityProperty.LIGHTNING, sp, target, level);
        }

        // ── Freeze target in place ────────────────────────────────────────────
        final Vec3 bindPos = target.position();
        final UUID targetId = target.getUUID();
        // A one-element array lets the lambda count down. The post-decrement checks the old value,
        // so the body runs at most durationTicks times.
        int[] ticksLeft = {durationTicks};
        ServerScheduler.scheduleRepeating(1, 1, durationTicks, () -> {
            if (ticksLeft[0]-- <= 0) return;
            // The target is looked up by UUID each run, so a target that has died, unloaded or
            // left simply stops being held.
            LivingEntity t = (LivingEntity) level.getEntity(targetId);
            if (t == null || !t.isAlive()) return;
            t.setPos(bindPos.x, bindPos.y, bindPos.z);
            t.setDeltaMovement(Vec3.ZERO);
            // A player's position is client-driven, so hurtMarked is set to push the zeroed motion
            // to that client.
            if (t instanceof ServerPlayer stp) stp.hurtMarked = true;
        }, level, () -> ticksLeft[0] > 0);

        // ── Animate 3 vertical chains ─────────────────────────────────────────
        // Chains start at the target's feet (Y0) and grow upward to head height (top).
        // After reaching full height they hold for the rest of the duration.
        Vec3   targetCenter = target.position();
        // Chain positions are fixed at cast time and do not follow the target.
        double topY         = targetCenter.y + target.getBbHeight();
        double groundY      = targetCenter.y;

        for (int chain = 0; chain < 3; chain++) {
            // 3 chains at 120° intervals around the target
            double angle = (2.0 * Math.PI / 3.0) * chain;
            double offsetX = Math.cos(angle) * 0.5;
            double offsetZ = Math.sin(angle) * 0.5;
            final double cx = targetCenter.x + offsetX;
            final double cz = targetCenter.z + offsetZ;
            final double topYFinal = topY;
            final double groundYFinal = groundY;

            // Growth phase: rise from ground to head height over 10 ticks
            int GROWTH_TICKS = 10;
            int[] animTick = {0};
            ServerScheduler.scheduleRepeating(0, 1, GROWTH_TICKS, () -> {
                // Progress runs 0.0 to 0.9 and never reaches 1.0. With a 1.8-block-tall target,
                // the last growth burst is at 1.62 above the feet.
                double progress  = (double) (animTick[0]++) / GROWTH_TICKS;
                double spawnY    = groundYFinal + progress * (topYFinal - groundYFinal);
                level.sendParticles(GOLD_CHAIN, cx, spawnY, cz, 3, 0.05, 0.1, 0.05, 0);
            }, level, () -> animTick[0] < GROWTH_TICKS);

            // Hold phase: fill the full column every 3 ticks until duration ends
            int HOLD_DELAY = GROWTH_TICKS;
            ServerScheduler.scheduleDelayed(HOLD_DELAY, () -> {
                int[] hold = {0};
                // holdTicks is the duration minus the 10 growth ticks. A 60-tick cast gives 50,
                // which means 17 bursts at 3-tick spacing. The 20-tick minimum leaves 10, which
                // means 4 bursts.
                int holdTicks = durationTicks - HOLD_DELAY;
                ServerScheduler.scheduleRepeating(0, 3, holdTicks, () -> {
                    if (hold[0]++ * 3 >= holdTicks) return;
                    // Points are 0.5 apart starting at the feet. A 1.8-tall column gets points at
                    // 0, 0.5, 1.0 and 1.5, so the exact top appears only when the height is a
                    // multiple of 0.5.
                    for (double vy = groundYFinal; vy <= topYFinal; vy += 0.5)
                        level.sendParticles(GOLD_CHAIN, cx, vy, cz, 1, 0.05, 0.05, 0.05, 0);
                }, level, () -> hold[0] * 3 < holdTicks);
            }, level);
        }

        String msg = target.getName().getString() + " is bound.";
        sp.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Returns the approximate power tier of an entity.
     * Players: their race_point. Everything else: 1.
     */
    private static int getEntityTier(LivingEntity e) {
        if (e instanceof ServerPlayer sp) {
            return sp.getData(
                    AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        }
        // Non-players are always tier 1. A caster of tier 1 or higher is therefore never shortened
        // by a mob target.
        return 1; // default: Neutral / unknown
    }

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;
        AABB aabb = sp.getBoundingBox().expandTowards(sp.getLookAngle().scale(RANGE)).inflate(1.0);
        LivingEntity best = null; double bestDist = Double.MAX_VALUE;
        // Unlike Hypnotize, any living entity can be selected, not only mobs and players.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e.isAlive() && e != sp)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, traceEnd);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < bestDist) { bestDist = d; best = e; }
            }
        }
        return best;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
