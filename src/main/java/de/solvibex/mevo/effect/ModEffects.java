/*
 * Declares the mod's mob effects in a deferred register under the "mevo" namespace.
 */
package de.solvibex.mevo.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {

    /** Deferred register for the mod's mob effects. */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "mevo");

    /**
     * Registered as "bleed"; BleedEffect and BleedHelper wrap BLEED.get() as a holder to add,
     * check or remove it.
     */
    public static final DeferredHolder<MobEffect, BleedEffect> BLEED =
            MOB_EFFECTS.register("bleed", BleedEffect::new);
}
