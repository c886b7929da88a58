package de.solvibex.mevo.attachments;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Tracks the current sanity of a player.
 *
 * Sanity starts at -1 (not yet initialised). On first read the value
 * is set to the given max sanity, so every player starts at full sanity.
 */
public class SanityComponent implements INBTSerializable<CompoundTag> {

    // ── Tuning knobs ─────────────────────────────────────────────
    /** Multiplier applied to the base player max-health for the sanity pool. */
    public static final float  MAX_HEALTH_MULTIPLIER  = 3.0f;
    /** Sanity regenerated per second. */
    public static final float  REGEN_PER_SECOND       = 0.2f;
    /** Whether armor reduces sanity damage. */
    public static final boolean ARMOR_REDUCES_SANITY   = true;

    // ── State ─────────────────────────────────────────────────────
    /** -1 means "not yet initialised" — normalised on first read. */
    private float currentSanity = -1f;

    // ── Public API ────────────────────────────────────────────────

    /**
     * Returns the current sanity, initialising to maxSanity if still -1.
     * @param maxSanity The player's effective max sanity (e.g. baseMax * MAX_HEALTH_MULTIPLIER)
     */
    public float getCurrent(float maxSanity) {
        // Any negative value counts as uninitialised. Zero is a valid value. setCurrent clamps to
        // at least 0, so only a load without a stored value brings the sentinel back.
        if (currentSanity < 0) currentSanity = maxSanity;
        return currentSanity;
    }

    public void setCurrent(float value, float maxSanity) {
        currentSanity = Math.max(0f, Math.min(maxSanity, value));
    }

    public float getPercent(float maxSanity) {
        // A non-positive max reports full sanity instead of dividing by zero. Example: 15 of 60
        // gives 0.25.
        if (maxSanity <= 0) return 1f;
        return getCurrent(maxSanity) / maxSanity;
    }

    // ── Damage / Healing ──────────────────────────────────────────

    /**
     * Deals sanity damage. If ARMOR_REDUCES_SANITY is true, damage is reduced
     * by armor / 25, with armor capped at 20 (at most 80 % reduction).
     * @return actual damage dealt after armor reduction.
     */
    public float damage(float rawDamage, float armorValue, float maxSanity) {
        float reduced = rawDamage;

        if (ARMOR_REDUCES_SANITY) {
            // Example: armor 10 gives 0.4, so 10 raw damage becomes 6. Armor 30 is capped at 20,
            // giving 0.8, so 10 becomes 2.
            float reductionFraction = Math.min(20f, armorValue) / 25f; // Max 0.8 reduction
            reduced = rawDamage * (1f - reductionFraction);
        }

        // Keeps a negative raw value from healing.
        reduced = Math.max(0f, reduced);
        // Reads through getCurrent so an uninitialised player takes damage from full sanity.
        setCurrent(getCurrent(maxSanity) - reduced, maxSanity);
        return reduced;
    }

    /**
     * Regenerates sanity passively. Call with a per-tick or per-second amount.
     * Clamped to max.
     */
    public void regen(float amount, float maxSanity) {
        setCurrent(getCurrent(maxSanity) + amount, maxSanity);
    }

    // ── NBT ──────────────────────────────────────────────────────

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("currentSanity", currentSanity);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // An absent value restores the sentinel, so the next read starts the player at full
        // sanity.
        currentSanity = tag.contains("currentSanity") ? tag.getFloat("currentSanity") : -1f;
    }
}
