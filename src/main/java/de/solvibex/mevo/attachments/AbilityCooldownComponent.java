/*
 * Tracks per-ability cooldowns as absolute game-tick expiry times keyed by ability ID, and saves
 * them as an NBT compound. Each query takes the current tick, so nothing needs to tick down and
 * the stored values stay valid across saves.
 */
package de.solvibex.mevo.attachments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

public class AbilityCooldownComponent implements INBTSerializable<CompoundTag> {
    // abilityId → gameTicks at which the cooldown expires
    private final Map<String, Long> cooldowns = new HashMap<>();

    public void setCooldown(String abilityId, long currentTick, int durationTicks) {
        // Stores the absolute expiry and overwrites any earlier one; for example, tick 1000 with a
        // 40-tick duration gives 1040.
        cooldowns.put(abilityId, currentTick + durationTicks);
    }

    public boolean isOnCooldown(String abilityId, long currentTick) {
        Long expiry = cooldowns.get(abilityId);
        if (expiry == null)
            return false;
        // The comparison is strict: with expiry 1040 the ability is on cooldown at tick 1039 and
        // free at 1040.
        return currentTick < expiry;
    }

    public int getRemainingCooldown(String abilityId, long currentTick) {
        Long expiry = cooldowns.get(abilityId);
        if (expiry == null)
            return 0;
        // Clamped at zero once the cooldown has expired; at tick 1010 with expiry 1040 this yields
        // 30.
        return (int) Math.max(0, expiry - currentTick);
    }


    public long getExpiry(String abilityId) {
        return cooldowns.getOrDefault(abilityId, 0L);
    }

    public void clearCooldown(String abilityId) {
        cooldowns.remove(abilityId);
    }

    public void clearAll() {
        cooldowns.clear();
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            // Each ability ID becomes a tag key that holds its expiry tick.
            tag.putLong(entry.getKey(), entry.getValue());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Clearing first stops entries that are missing from the tag from surviving a reload.
        cooldowns.clear();
        for (String key : tag.getAllKeys()) {
            cooldowns.put(key, tag.getLong(key));
        }
    }
}
