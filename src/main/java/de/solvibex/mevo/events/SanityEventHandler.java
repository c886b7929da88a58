package de.solvibex.mevo.events;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.network.packets.toClient.SyncSanityEffectPacket;
import de.solvibex.mevo.network.packets.toClient.SyncSanityPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * On the GAME event bus, handles Sanity mechanics every ~1 second (20 ticks).
 *
 * <h3>Regeneration</h3>
 * 0.2 per tick-event (once per second), maximum Sanity is 3 × max HP.
 *
 * <h3>Stage effects</h3>
 * <table border="1">
 *   <tr><th>At or below</th><th>Effects applied</th></tr>
 *   <tr><td>99 %</td><td>Confusion + rare ambient hostile sound</td></tr>
 *   <tr><td>75 %</td><td>Darkness + Weakness</td></tr>
 *   <tr><td>25 %</td><td>Blindness + self-harm 10 % max HP every 5–10 s
 *                         + sudden 35° yaw snap chance</td></tr>
 * </table>
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SanityEventHandler {

    /**
     * The random chances below are rolled once per run, so they are per second, not per tick.
     */
    private static final int   TICK_INTERVAL       = 20;       // once per second

    /** Minimum food level (out of 20) required to regenerate Sanity. */
    private static final int   SATIATION_THRESHOLD = 1;

    /** 1-in-N chance (per tick-event) of a hostile sound at or below 99 % Sanity. */
    private static final int   SOUND_CHANCE        = 15;

    /** Self-inflict interval range (ticks). */
    private static final int   SELF_HARM_MIN_TICKS = 100;
    /**
     * The upper bound is exclusive, so the interval is 100 to 199 ticks.
     */
    private static final int   SELF_HARM_MAX_TICKS = 200;

    /** Fraction of max-HP dealt per self-harm event. */
    private static final float SELF_HARM_FRACTION  = 0.10F;

    /** Degrees of instant yaw snap when the sudden-move effect fires. */
    private static final float YAW_SNAP_DEGREES    = 35.0F;

    /** 1-in-N chance (per tick-event) of a yaw snap at 25 % Sanity. */
    private static final int   YAW_SNAP_CHANCE     =  5;

    /**
     * A single generator is shared by every entity's rolls.
     */
    private static final Random RNG = new Random();

    /** Eerie hostile mob sounds for the 99 % Sanity ambient effect. */
    private static final List<SoundEvent> HOSTILE_SOUNDS = List.of(
            SoundEvents.ZOMBIE_AMBIENT,
            SoundEvents.SKELETON_AMBIENT,
            SoundEvents.SPIDER_AMBIENT,
            SoundEvents.ENDERMAN_AMBIENT,
            SoundEvents.CREEPER_PRIMED,
            SoundEvents.WITHER_AMBIENT,
            SoundEvents.BLAZE_AMBIENT,
            SoundEvents.GHAST_AMBIENT
    );

    /** Entity-ID → absolute game-tick at which next self-harm should fire. */
    private static final Map<Integer, Long> SELF_HARM_TIMERS = new HashMap<>();

    // ─────────────────────────────────────────────────────────────────────────
    // Handler
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide) return;
        // The phase comes from each entity's own tickCount, so entities run on different ticks. A
        // tickCount of 0 also passes.
        if (entity.tickCount % TICK_INTERVAL != 0) return;

        // Max Sanity scales with max HP. A 20 HP player has 60.
        float maxSanity = entity.getMaxHealth() * 3.0F;
        SanityComponent sanity = entity.getData(AttachmentRegistry.SANITY.get());

        // ── Regeneration (players only when not starving) ────────────────────
        boolean satiated = true;
        if (entity instanceof Player player) {
            // The threshold is 1, so only a food level of 0 stops regeneration.
            satiated = player.getFoodData().getFoodLevel() >= SATIATION_THRESHOLD;
        }
        if (satiated) {
            // At 0.2 per second, going from 0 to a 60-point maximum would take 300 seconds.
            sanity.regen(0.2F, maxSanity);
        }

        // The percentage is read after regeneration, so the stage checks see the updated value.
        float pct = sanity.getPercent(maxSanity);

        // ── Sync to client (players only) ────────────────────────────────────
        if (entity instanceof ServerPlayer sp) {
            // This is sent every second whether or not the value changed.
            PacketDistributor.sendToPlayer(sp, new SyncSanityPacket(sanity.getCurrent(maxSanity), maxSanity));
        }

        // ── 99 % Sanity effects: Confusion + rare ambient sound ──────────────
        if (pct <= 0.99F) {
            // The stages add up, so at 20 % all three blocks apply. A 60-tick duration outlasts
            // the 20-tick interval, so the effect stays continuous while it is reapplied.
            // Amplifier 1 means level II; ambient, particles and icon are all off.
            entity.addEffect(new MobEffectInstance(
                    MobEffects.CONFUSION, 60, 1, false, false, false));
            // Rare, eerie hostile ambient sound
            if (RNG.nextInt(SOUND_CHANCE) == 0 && entity.level() instanceof ServerLevel sl) {
                SoundEvent sound = HOSTILE_SOUNDS.get(RNG.nextInt(HOSTILE_SOUNDS.size()));
                // Pitch varies from 0.9 to 1.1. A null player means the sound is sent to everyone
                // nearby.
                sl.playSound(null, entity.blockPosition(), sound, SoundSource.HOSTILE,
                        0.8F, 0.9F + RNG.nextFloat() * 0.2F);
            }
        }

        // ── ≤ 75 %: Darkness + Weakness ──────────────────────────────────────
        if (pct <= 0.75F) {
            entity.addEffect(new MobEffectInstance(
                    MobEffects.DARKNESS, 60, 1, false, false, false));
            entity.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS, 60, 1, false, false, false));
        }

        // ── ≤ 25 %: Blindness + self-harm + yaw snap chance ──────────────────
        if (pct <= 0.25F) {
            entity.addEffect(new MobEffectInstance(
                    MobEffects.BLINDNESS, 60, 1, false, false, false));

            // Self-harm: deal 10 % max HP every 5–10 seconds
            long now = entity.level().getGameTime();
            // Timers are keyed by runtime entity id. The default of 0 lets the first self-harm
            // fire at once.
            long nextHarm = SELF_HARM_TIMERS.getOrDefault(entity.getId(), 0L);
            if (now >= nextHarm) {
                // Checks only run every 20 ticks, so the real gap rounds up to the next run. A
                // 130-tick interval takes effect after 140 ticks.
                long interval = SELF_HARM_MIN_TICKS
                        + RNG.nextInt(SELF_HARM_MAX_TICKS - SELF_HARM_MIN_TICKS);
                SELF_HARM_TIMERS.put(entity.getId(), now + interval);
                // 10 % of max HP is 2 damage for a 20 HP player.
                float damage = entity.getMaxHealth() * SELF_HARM_FRACTION;
                entity.hurt(entity.level().damageSources().magic(), damage);
            }

            // 1-in-5 chance of sudden 35° snap — players only
            if (entity instanceof ServerPlayer sp && RNG.nextInt(YAW_SNAP_CHANCE) == 0) {
                // Random snap direction
                float snapDir = RNG.nextBoolean() ? YAW_SNAP_DEGREES : -YAW_SNAP_DEGREES;
                sp.setYRot(sp.getYRot() + snapDir);
                sp.setYBodyRot(sp.getYRot() + snapDir);
                // The snap direction is sent so the client can apply the same turn.
                PacketDistributor.sendToPlayer(sp, new SyncSanityEffectPacket(
                        SyncSanityEffectPacket.Effect.YAW_SNAP, snapDir));
            }
        }
    }
}
