package de.solvibex.mevo.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BleedEffect extends MobEffect {

    /** 75 ticks = 3.75 seconds. */
    private static final int TICK_INTERVAL = 75;

    public BleedEffect() {
        // The second argument is the effect's colour.
        super(MobEffectCategory.HARMFUL, 0xAA1111);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /**
     * Called by Minecraft only on ticks where {@link #shouldApplyEffectTickThisTick}
     * returned {@code true}.  Performs two game-logic steps:
     * <ol>
     *   <li>Apply 1 magic damage (never the killing blow).</li>
     *   <li>Remove the effect when the entity is at full health.</li>
     * </ol>
     */
    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // 1. Apply 1 magic damage — guard against dealing the killing blow
        if (entity.getHealth() > 1.0f) {
            // Bleeding never kills by itself. At 1.5 HP it drops to 0.5, and at 1.0 or below it
            // does nothing. Magic damage ignores armour.
            entity.hurt(entity.damageSources().magic(), 1.0f);
        }

        // 2. Remove bleed if we're at full HP
        if (entity.getHealth() >= entity.getMaxHealth()) {
            // This runs after the damage step, so an entity that was full and just took the 1
            // damage keeps bleeding.
            removeBleed(entity);
        }

        // Returning true keeps the effect. Returning false would remove it.
        return true;
    }

    /**
     * Returns {@code true} every {@link #TICK_INTERVAL} ticks so the damage
     * fires at a ~3.75-second cadence instead of every server tick.
     */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // duration is the remaining ticks, so this fires at 5925, 5850 and so on. An infinite
        // duration of -1 never matches, so it never deals damage.
        return duration % TICK_INTERVAL == 0;
    }

    // ── Early removal via events ──────────────────────────────────────────────

    /**
     * Fires when <em>any</em> effect is added to {@link MobEffectEvent.Added#getEntity()}.
     * Strips bleed whenever regeneration is added.
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        Holder<MobEffect> added = event.getEffectInstance().getEffect();
        // Other effects are ignored. Only regeneration clears bleed.
        if (added.is(MobEffects.REGENERATION)) {
            removeBleed(event.getEntity());
        }
    }

    /**
     * Fires on every healing event. If the entity will reach full health after
     * this heal, there is no point waiting for the next tick — remove bleed now.
     */
    @SubscribeEvent
    public static void onEffectHealed(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        // Uses the heal amount before the heal is applied. For example, 18 + 2 against a max of 20
        // removes bleed.
        if (entity.getHealth() + event.getAmount() >= entity.getMaxHealth()) {
            removeBleed(entity);
        }
    }

    // ── Utility ───────────────────────────────────────────────────────────────

    public static void removeBleed(LivingEntity entity) {
        // Removing the effect does nothing when the entity has no bleed.
        entity.removeEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BLEED.get()));
    }
}
