package de.solvibex.mevo.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class BleedHelper {

    private static Holder<MobEffect> holder() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.BLEED.get());
    }

    /**
     * Applies Bleed for 5 minutes (6 000 ticks).
     * {@code visible=true, showIcon=true} means particles and icon are shown.
     * The class-level {@link de.solvibex.mevo.effect.BleedEffect#shouldApplyEffectTickThisTick}
     * controls how often Minecraft calls {@link de.solvibex.mevo.effect.BleedEffect#applyEffectTick}.
     */
    public static void apply(LivingEntity target) {
        // 6000 ticks is 5 minutes at 20 ticks per second, with amplifier 0, not ambient, particles
        // shown and icon shown.
        target.addEffect(new MobEffectInstance(holder(), 6000, 0, false, true, true));
    }

    public static void remove(LivingEntity target) {
        target.removeEffect(holder());
    }

    public static boolean hasBled(LivingEntity target) {
        // True only while the effect is still active. After it ends or is removed, this returns
        // false.
        return target.hasEffect(holder());
    }
}
