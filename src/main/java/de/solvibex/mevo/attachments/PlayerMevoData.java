/*
 * Holds one player's race, mana pool, ten ability slots with a selected slot, evolution counters,
 * known and learned ability lists and tamed-creature data, and saves or restores all of it as one
 * NBT compound. The setters and mutators clamp values into their ranges, and forgetting an ability
 * also clears it from every equipped slot. Learned abilities are a second list that feeds
 * knownAbilities: adding a learned id also makes it known, and deserializeNBT runs
 * reapplyLearnedAbilities after loading both lists.
 */
package de.solvibex.mevo.attachments;

import de.solvibex.mevo.abilities.core.taming.TamedCreatureData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Implements INBTSerializable so the whole state round-trips through serializeNBT and
 * deserializeNBT.
 */
public class PlayerMevoData implements INBTSerializable<CompoundTag> {

    // ── NBT keys ──────────────────────────────────────────────────
    private static final String NBT_RACE_ID          = "race_id";
    /**
     * deserializeNBT falls back to a default whenever a key is absent, so renaming any of these
     * keys makes earlier saved tags load as defaults.
     */
    private static final String NBT_RACE_POINT       = "race_point";
    private static final String NBT_CURRENT_MANA     = "current_mana";
    private static final String NBT_MAX_MANA         = "max_mana";
    private static final String NBT_EVO_PROGRESS     = "evo_progress";
    private static final String NBT_EQUIPPED_SLOTS   = "equipped_slots";
    private static final String NBT_KNOWN_ABILITIES  = "known_abilities";
    private static final String NBT_LEARNED_ABILITIES = "learned_abilities";
    private static final String NBT_SELECTED_SLOT    = "selected_slot";
    private static final String NBT_TAMED_CREATURE   = "tamed_creature";

    // ── Defaults ──────────────────────────────────────────────────
    public static final String DEFAULT_RACE_ID       = "mevo:none";
    /**
     * hasRace also requires a positive point count, so this default of 0 means no race even if an
     * id is set.
     */
    public static final int    DEFAULT_RACE_POINT     = 0;
    public static final int    DEFAULT_MAX_MANA       = 100;
    /**
     * Sizes the slot array and bounds setSelectedSlot, the index checks and how many saved slot
     * entries are read back.
     */
    public static final int    ABILITY_SLOT_COUNT     = 10;

    // ── Data ──────────────────────────────────────────────────────
    private String raceId              = DEFAULT_RACE_ID;
    private int    racePoint           = DEFAULT_RACE_POINT;
    /**
     * Starts equal to the default max, so a fresh player begins with a full pool.
     */
    private int    currentMana         = DEFAULT_MAX_MANA;
    private int    maxMana             = DEFAULT_MAX_MANA;
    private int    selectedSlot        = 0;

    private CompoundTag evoProgress = new CompoundTag(); // key → int progress counter

    /** 10 ability slots. Empty slot = empty string. */
    private final String[] equippedSlots   = new String[ABILITY_SLOT_COUNT];
    /**
     * Kept free of duplicates by addKnownAbility and reapplyLearnedAbilities, and saved in
     * insertion order.
     */
    private final List<String> knownAbilities = new ArrayList<>();
    /** Permanently learned abilities, kept separately from knownAbilities. */
    private final List<String> learnedAbilities = new ArrayList<>();
    private final TamedCreatureData tamedCreature = new TamedCreatureData();

    /**
     * Slots must never hold null, because the cycle methods and removeKnownAbility call isEmpty or
     * equals on every entry.
     */
    public PlayerMevoData() {
        // Initialise all slots as empty
        for (int i = 0; i < ABILITY_SLOT_COUNT; i++) {
            equippedSlots[i] = "";
        }
    }

    // ── Race ──────────────────────────────────────────────────────

    public String getRaceId()      { return raceId; }
    public int    getRacePoint()   { return racePoint; }
    public boolean hasRace()       { return !raceId.equals(DEFAULT_RACE_ID) && racePoint > 0; }

    public void setRace(String raceId, int racePoint) {
        this.raceId    = raceId;
        this.racePoint = racePoint;
    }

    public void clearRace() {
        this.raceId    = DEFAULT_RACE_ID;
        this.racePoint = DEFAULT_RACE_POINT;
    }

    // ── Mana ──────────────────────────────────────────────────────

    public int   getCurrentMana() { return currentMana; }
    public int   getMaxMana()     { return maxMana; }
    /**
     * Guards against division by zero; for example, 30 of 120 mana gives 0.25.
     */
    public float getManaPercent() { return maxMana <= 0 ? 0f : (float) currentMana / maxMana; }

    public void setMaxMana(int maxMana) {
        this.maxMana = maxMana;
        // Lowering max clips current (80 with a new max of 50 gives 50), but raising max does not
        // refill current.
        this.currentMana = Math.min(currentMana, maxMana);
    }

    /** Tries to consume mana. Returns true if enough mana was available. */
    public boolean consumeMana(int amount) {
        // Fails without spending anything when mana is short; spending exactly the current amount
        // leaves 0.
        if (currentMana < amount) return false;
        currentMana = Math.max(0, currentMana - amount);
        return true;
    }

    public void regenMana(int amount) {
        currentMana = Math.min(maxMana, currentMana + amount);
    }

    public void setCurrentMana(int amount) {
        // Clamps into 0..maxMana, so setCurrentMana(500) with max 100 stores 100.
        currentMana = Math.max(0, Math.min(maxMana, amount));
    }

    /** Sets current mana to max. */
    public void fillMana() {
        currentMana = maxMana;
    }

    // ── Ability Slots ─────────────────────────────────────────────

    public int getSelectedSlot() { return selectedSlot; }

    /**
     * Out-of-range input is pinned to the ends: 12 becomes 9 and -3 becomes 0.
     */
    public void setSelectedSlot(int s) { selectedSlot = Math.max(0, Math.min(ABILITY_SLOT_COUNT - 1, s)); }

    public void cycleSlotForward() {
        // Collects occupied indices in ascending order, then moves to the next one with
        // wrap-around; with occupied [1,4,7], slot 7 goes to 1, and an empty selected slot such as
        // 5 jumps to the first, 1.
        List<Integer> occupied = new java.util.ArrayList<>();
        for (int i = 0; i < ABILITY_SLOT_COUNT; i++)
            if (!equippedSlots[i].isEmpty()) occupied.add(i);
        // With no equipped abilities the selection stays where it is.
        if (occupied.isEmpty()) return;
        int pos = occupied.indexOf(selectedSlot);
        selectedSlot = pos < 0 ? occupied.get(0) : occupied.get((pos + 1) % occupied.size());
    }

    public void cycleSlotBackward() {
        List<Integer> occupied = new java.util.ArrayList<>();
        for (int i = 0; i < ABILITY_SLOT_COUNT; i++)
            if (!equippedSlots[i].isEmpty()) occupied.add(i);
        if (occupied.isEmpty()) return;
        int pos = occupied.indexOf(selectedSlot);
        // Mirrors cycleSlotForward; adding size before the modulo keeps the index non-negative, so
        // with [1,4,7] slot 1 goes to 7, and an empty selected slot jumps to the last one.
        selectedSlot = pos < 0 ? occupied.get(occupied.size() - 1)
            : occupied.get((pos - 1 + occupied.size()) % occupied.size());
    }

    public int getEvoProgress(String key) {
        // Keys never written read as 0.
        return evoProgress.contains(key) ? evoProgress.getInt(key) : 0;
    }

    public void setEvoProgress(String key, int value) {
        evoProgress.putInt(key, value);
    }

    public void incrementEvoProgress(String key) {
        // The first increment of a new key stores 1.
        evoProgress.putInt(key, getEvoProgress(key) + 1);
    }

    /**
     * Returns a copy, so callers editing it do not change the stored counters.
     */
    public CompoundTag getEvoProgressTag() { return evoProgress.copy(); }

    public void resetEvoProgress() { evoProgress = new CompoundTag(); }

    public String getEquippedSlot(int slot) {
        // Out-of-range indices read as an empty slot instead of throwing.
        if (slot < 0 || slot >= ABILITY_SLOT_COUNT) return "";
        return equippedSlots[slot];
    }

    public void setEquippedSlot(int slot, String abilityId) {
        if (slot < 0 || slot >= ABILITY_SLOT_COUNT) return;
        // Out-of-range writes are ignored, and null is stored as an empty string to keep the
        // no-null rule for slots.
        equippedSlots[slot] = (abilityId == null) ? "" : abilityId;
    }

    public void clearSlot(int slot) {
        setEquippedSlot(slot, "");
    }

    /**
     * Cloned so callers cannot write into the slot array directly.
     */
    public String[] getEquippedSlots() { return equippedSlots.clone(); }

    public void clearAllSlots() {
        for (int i = 0; i < ABILITY_SLOT_COUNT; i++) equippedSlots[i] = "";
    }

    // ── Known Abilities ───────────────────────────────────────────

    public List<String> getKnownAbilities() { return new ArrayList<>(knownAbilities); }

    public boolean knowsAbility(String id) { return knownAbilities.contains(id); }

    public void addKnownAbility(String abilityId) {
        // A duplicate add is a no-op.
        if (!knownAbilities.contains(abilityId)) knownAbilities.add(abilityId);
    }

    public void removeKnownAbility(String abilityId) {
        // Removes the id from known, then empties every slot holding it; the selected slot index
        // is not moved.
        knownAbilities.remove(abilityId);
        // Also unequip if equipped
        for (int i = 0; i < ABILITY_SLOT_COUNT; i++) {
            if (equippedSlots[i].equals(abilityId)) equippedSlots[i] = "";
        }
    }

    public void clearKnownAbilities() {
        knownAbilities.clear();
        // Slots are cleared too, since equipped abilities must be known; learned abilities stay
        // and can be restored by reapplyLearnedAbilities.
        clearAllSlots();
    }

    // ── Learned Abilities (permanent) ─────────────────────────────

    /** Returns all permanently learned abilities. */
    public List<String> getLearnedAbilities() { return Collections.unmodifiableList(learnedAbilities); }

    /**
     * Adds {@code id} to the permanent learned set AND to knownAbilities
     * so it is immediately usable. Idempotent.
     */
    public void addLearnedAbility(String id) {
        if (!learnedAbilities.contains(id)) learnedAbilities.add(id);
        addKnownAbility(id); // safe to call again any time
    }

    /** Removes {@code id} from both learned and known lists. */
    public void removeLearnedAbility(String id) {
        // removeKnownAbility also unequips the id from any slot.
        learnedAbilities.remove(id);
        removeKnownAbility(id);
    }

    /** Wipes the permanent learned list. */
    public void clearLearnedAbilities() { learnedAbilities.clear(); }

    /**
     * Re-adds all learned abilities to knownAbilities.
     */
    public void reapplyLearnedAbilities() {
        // Adds only missing ids, leaving abilities that are known but not learned in place.
        for (String id : learnedAbilities)
            if (!knownAbilities.contains(id)) knownAbilities.add(id);
    }

    // ── Tamed Creature ────────────────────────────────────────────

    public TamedCreatureData getTamedCreatureData() { return tamedCreature; }

    // ── NBT Serialization ─────────────────────────────────────────

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        // Every field is written on each save, so a saved tag always carries all keys.
        CompoundTag tag = new CompoundTag();

        tag.putString(NBT_RACE_ID,      raceId);
        tag.putInt(NBT_RACE_POINT,      racePoint);
        tag.putInt(NBT_CURRENT_MANA,    currentMana);
        tag.putInt(NBT_MAX_MANA,        maxMana);
        tag.putInt(NBT_SELECTED_SLOT,   selectedSlot);
        // Stores a copy so later counter changes cannot alter a tag already handed out.
        tag.put(NBT_EVO_PROGRESS,       evoProgress.copy());

        // Equipped slots
        ListTag slotsTag = new ListTag();
        for (String slot : equippedSlots) {
            // A null entry would be written as an empty string.
            slotsTag.add(StringTag.valueOf(slot == null ? "" : slot));
        }
        tag.put(NBT_EQUIPPED_SLOTS, slotsTag);

        // Known abilities
        ListTag abilitiesTag = new ListTag();
        for (String id : knownAbilities) {
            abilitiesTag.add(StringTag.valueOf(id));
        }
        tag.put(NBT_KNOWN_ABILITIES, abilitiesTag);

        // Learned abilities (permanent)
        ListTag learnedTag = new ListTag();
        for (String id : learnedAbilities) learnedTag.add(StringTag.valueOf(id));
        tag.put(NBT_LEARNED_ABILITIES, learnedTag);

        // Tamed creature
        tag.put(NBT_TAMED_CREATURE, tamedCreature.serialize());

        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Scalar fields are read as stored, without clamping mana against max or the slot index
        // against the slot count.
        raceId      = tag.contains(NBT_RACE_ID)      ? tag.getString(NBT_RACE_ID)      : DEFAULT_RACE_ID;
        racePoint   = tag.contains(NBT_RACE_POINT)   ? tag.getInt(NBT_RACE_POINT)      : DEFAULT_RACE_POINT;
        currentMana = tag.contains(NBT_CURRENT_MANA) ? tag.getInt(NBT_CURRENT_MANA)    : DEFAULT_MAX_MANA;
        maxMana     = tag.contains(NBT_MAX_MANA)     ? tag.getInt(NBT_MAX_MANA)         : DEFAULT_MAX_MANA;
        selectedSlot = tag.contains(NBT_SELECTED_SLOT) ? tag.getInt(NBT_SELECTED_SLOT) : 0;
        evoProgress = tag.contains(NBT_EVO_PROGRESS) ? tag.getCompound(NBT_EVO_PROGRESS) : new CompoundTag();

        // Equipped slots
        if (tag.contains(NBT_EQUIPPED_SLOTS, Tag.TAG_LIST)) {
            ListTag slotsTag = tag.getList(NBT_EQUIPPED_SLOTS, Tag.TAG_STRING);
            for (int i = 0; i < ABILITY_SLOT_COUNT && i < slotsTag.size(); i++) {
                equippedSlots[i] = slotsTag.getString(i);
            }
        }

        // Known abilities
        knownAbilities.clear();
        if (tag.contains(NBT_KNOWN_ABILITIES, Tag.TAG_LIST)) {
            ListTag abilitiesTag = tag.getList(NBT_KNOWN_ABILITIES, Tag.TAG_STRING);
            for (int i = 0; i < abilitiesTag.size(); i++) {
                knownAbilities.add(abilitiesTag.getString(i));
            }
        }

        // Learned abilities (permanent)
        learnedAbilities.clear();
        if (tag.contains(NBT_LEARNED_ABILITIES, Tag.TAG_LIST)) {
            ListTag learnedTag = tag.getList(NBT_LEARNED_ABILITIES, Tag.TAG_STRING);
            for (int i = 0; i < learnedTag.size(); i++)
                learnedAbilities.add(learnedTag.getString(i));
        }
        // Re-apply: knownAbilities must contain every learned ability
        reapplyLearnedAbilities();

        // Tamed creature
        if (tag.contains(NBT_TAMED_CREATURE)) {
            // Without this key, the existing tamed-creature data is left unchanged.
            tamedCreature.deserialize(tag.getCompound(NBT_TAMED_CREATURE));
        }
    }
}
