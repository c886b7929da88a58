/*
 * Client-side static mirror of the local player's Mevo data: race, mana, ability slots, known
 * abilities, toggles, evolution progress, cooldowns and sub-ability choices. update replaces all
 * of these in one call and copies the incoming arrays and collections rather than keeping the
 * caller's objects. The rolling, suppressed, dive-kick and avatar flags are set one at a time
 * through their own setters. Every getter for an array or collection hands out a copy, and clear
 * puts the synced fields back to their defaults.
 */
package de.solvibex.mevo.attachments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client-seitiger Cache für alle Mevo-Spielerdaten.
 */
public class ClientMevoCache {

    private static String raceId    = "mevo:none";
    private static int    racePoint = 0;
    private static int    raceColor = 0xFFFFFFFF;

    private static int currentMana = 100;
    private static int maxMana     = 100;

    private static int selectedSlot = 0;
    /**
     * Always holds exactly ten non-null entries, with an empty string marking an unused slot.
     */
    private static String[] equippedSlots = new String[10];

    /** Remaining cooldown ticks as of the last sync. */
    private static String[] cooldownIds   = new String[0];
    private static int[]    cooldownTicks = new int[0];
    private static long     cooldownSyncTime = 0L;

    private static boolean rolling = false;
    private static boolean suppressed = false;
    private static boolean inDiveKickArc = false;

    public static boolean isRolling()      { return rolling; }
    public static void setRolling(boolean v)         { rolling = v; }
    public static boolean isSuppressed()    { return suppressed; }
    public static void setSuppressed(boolean v)       { suppressed = v; }
    public static boolean isInDiveKickArc() { return inDiveKickArc; }
    public static void setInDiveKickArc(boolean v)    { inDiveKickArc = v; }

    // --- sub-ability selections synced from server ---
    private static final Map<String, Integer> subAbilitySelections = new HashMap<>();

    private static final List<String> knownAbilities = new ArrayList<>();
    private static final Set<String>  activeToggles  = new HashSet<>();

    /**
     * Parallel arrays: evoProgressValues[i] belongs to evoProgressKeys[i].
     */
    private static String[] evoProgressKeys   = new String[0];
    private static int[]    evoProgressValues = new int[0];

    private static boolean  inAvatarForm = false;

    static { Arrays.fill(equippedSlots, ""); }

    // -------------------------------------------------------------------------
    // Update
    // -------------------------------------------------------------------------
    public static void update(String raceId, int racePoint, int raceColor,
                              int currentMana, int maxMana, int selectedSlot,
                              String[] equippedSlots, List<String> knownAbilities,
                              Set<String> activeToggles,
                              String[] evoProgressKeys, int[] evoProgressValues,
                              String[] cooldownIds, int[] cooldownTicks,
                              String[] subAbilityIds, int[] subAbilityIndices) {
        ClientMevoCache.raceId    = raceId;
        ClientMevoCache.racePoint = racePoint;
        ClientMevoCache.raceColor = raceColor;
        ClientMevoCache.currentMana = currentMana;
        ClientMevoCache.maxMana     = maxMana;
        ClientMevoCache.selectedSlot = selectedSlot;

        // Copies at most ten entries and turns nulls and missing ones into ""; a three-element
        // input leaves slots 3 to 9 empty.
        for (int i = 0; i < 10; i++) {
            ClientMevoCache.equippedSlots[i] = (i < equippedSlots.length && equippedSlots[i] != null)
                    ? equippedSlots[i] : "";
        }

        ClientMevoCache.knownAbilities.clear();
        ClientMevoCache.knownAbilities.addAll(knownAbilities);

        ClientMevoCache.activeToggles.clear();
        ClientMevoCache.activeToggles.addAll(activeToggles);

        // Both arrays must be non-null, and getEvoProgress expects the values array to be at least
        // as long as the keys array.
        ClientMevoCache.evoProgressKeys   = evoProgressKeys.clone();
        ClientMevoCache.evoProgressValues = evoProgressValues.clone();

        ClientMevoCache.cooldownIds = cooldownIds.clone();
        ClientMevoCache.cooldownTicks = cooldownTicks.clone();
        // Recording the arrival time lets getRemainingCooldown count down locally between syncs.
        ClientMevoCache.cooldownSyncTime = System.currentTimeMillis();

        // Rebuild sub-ability selection map
        ClientMevoCache.subAbilitySelections.clear();
        // subAbilityIndices must be at least as long as subAbilityIds or this loop throws; a
        // repeated ID keeps its last index.
        for (int i = 0; i < subAbilityIds.length; i++) {
            ClientMevoCache.subAbilitySelections.put(subAbilityIds[i], subAbilityIndices[i]);
        }
    }

    // -------------------------------------------------------------------------
    // Reset & Getters
    // -------------------------------------------------------------------------
    public static void clear() {
        raceId = "mevo:none"; racePoint = 0; raceColor = 0xFFFFFFFF;
        currentMana = 100; maxMana = 100; selectedSlot = 0;
        Arrays.fill(equippedSlots, "");
        knownAbilities.clear();
        activeToggles.clear();
        evoProgressKeys = new String[0]; evoProgressValues = new int[0];
        cooldownIds = new String[0]; cooldownTicks = new int[0]; cooldownSyncTime = 0L;
        subAbilitySelections.clear();
        // rolling, inDiveKickArc and inAvatarForm are not reset here and keep their values.
        suppressed = false;
    }

    public static String getRaceId()    { return raceId; }
    public static int    getRacePoint() { return racePoint; }
    public static int    getRaceColor() { return raceColor; }
    public static boolean isInAvatarForm() { return inAvatarForm; }
    public static void setInAvatarForm(boolean v) { inAvatarForm = v; }

    /**
     * Both conditions are needed: a race ID other than "mevo:none" and at least one race point.
     */
    public static boolean hasRace() { return !raceId.equals("mevo:none") && racePoint > 0; }

    public static int getCurrentMana() { return currentMana; }
    public static int getMaxMana()     { return maxMana; }
    /**
     * Returns 0 when maxMana is zero or negative; the ratio is not clamped, so 150 of 100 gives
     * 1.5.
     */
    public static float getManaPercent() { return maxMana <= 0 ? 0f : (float) currentMana / maxMana; }

    public static int getSelectedSlot() { return selectedSlot; }

    public static String getEquippedSlot(int slot) {
        // An index outside 0 to 9 returns "" instead of throwing.
        if (slot < 0 || slot >= 10) return "";
        return equippedSlots[slot];
    }

    public static String[] getEquippedSlots() { return equippedSlots.clone(); }
    public static List<String> getKnownAbilities() { return new ArrayList<>(knownAbilities); }

    public static boolean isToggleActive(String id) { return activeToggles.contains(id); }
    public static Set<String> getActiveToggles() { return new HashSet<>(activeToggles); }

    public static int getEvoProgress(String key) {
        for (int i = 0; i < evoProgressKeys.length; i++) {
            // Linear search over the parallel arrays; the first matching key wins, and an unknown
            // key yields 0.
            if (evoProgressKeys[i].equals(key)) return evoProgressValues[i];
        }
        return 0;
    }
    public static String[] getEvoProgressKeys() { return evoProgressKeys.clone(); }
    public static int[]    getEvoProgressValues() { return evoProgressValues.clone(); }

    /** Returns remaining cooldown ticks for an ability, accounting for elapsed time since last sync. */
    public static int getRemainingCooldown(String abilityId) {
        for (int i = 0; i < cooldownIds.length; i++) {
            if (cooldownIds[i].equals(abilityId)) {
                long elapsedMs = System.currentTimeMillis() - cooldownSyncTime;
                // Counts one tick per 50 ms, the game's 20 ticks per second; 100 ticks synced 1200
                // ms ago gives 24 elapsed and 76 remaining, never below zero.
                int  elapsedTicks = (int)(elapsedMs / 50);
                return Math.max(0, cooldownTicks[i] - elapsedTicks);
            }
        }
        return 0;
    }

    /** Returns the synced sub-ability selection index for the given ability, or 0. */
    public static int getSelectedSubAbility(String abilityId) {
        return subAbilitySelections.getOrDefault(abilityId, 0);
    }
}
