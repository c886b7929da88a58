package de.solvibex.mevo.attachments;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Persists which toggle-abilities are currently active for a player.
 */
public class ToggleStateComponent implements INBTSerializable<CompoundTag> {

    private static final String NBT_ACTIVE = "active_toggles";

    private final Set<String> activeToggles = new HashSet<>();

    // ── API ───────────────────────────────────────────────────────

    /** Marks a toggle as active. */
    public void enable(String abilityId)  { activeToggles.add(abilityId); }

    /** Marks a toggle as inactive. */
    public void disable(String abilityId) { activeToggles.remove(abilityId); }

    /** Returns whether the toggle is currently active. */
    public boolean isActive(String abilityId) { return activeToggles.contains(abilityId); }

    /** Returns an unmodifiable view of all currently active toggle IDs. */
    public Set<String> getActiveToggles() { return Collections.unmodifiableSet(activeToggles); }

    /** Clears all toggle states. */
    public void clearAll() { activeToggles.clear(); }

    // ── NBT ──────────────────────────────────────────────────────

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        CompoundTag togglesTag = new CompoundTag();
        // Each active id is stored as a key set to true. The set cannot hold duplicates, and key
        // order is unspecified.
        for (String id : activeToggles) togglesTag.putBoolean(id, true);
        tag.put(NBT_ACTIVE, togglesTag);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Cleared first so loading replaces the active set rather than merging with it.
        activeToggles.clear();
        if (tag.contains(NBT_ACTIVE)) {
            CompoundTag togglesTag = tag.getCompound(NBT_ACTIVE);
            for (String key : togglesTag.getAllKeys()) {
                // Only keys stored as true are loaded, so a key saved as false stays inactive.
                if (togglesTag.getBoolean(key)) activeToggles.add(key);
            }
        }
    }
}
