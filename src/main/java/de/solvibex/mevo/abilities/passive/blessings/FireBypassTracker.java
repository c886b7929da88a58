package de.solvibex.mevo.abilities.passive.blessings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/**
 * Tracks Fire Blessed players whose fire immunity is temporarily bypassed.
 *
 * When a fire ability targets a Fire Blessed player, the ability calls
 * {@link #markBypassed(UUID, int)}.  The FireBlessedPassive then checks this map
 * each tick and leaves the fire burning on bypassed players instead of
 * extinguishing it.
 */
public class FireBypassTracker {

    /** Ticks to keep a player bypassed after being hit (2 seconds). */
    private static final int BYPASS_TICKS = 40;

    /** Map of player UUID -> ticks remaining in bypass window. */
    private static final Map<UUID, Integer> BYPASSES = new HashMap<>();

    /**
     * Marks a target player's fire immunity as bypassed.
     *
     * @param targetUUID    UUID of the player to bypass.
     * @param effectiveTier Effective tier of the bypassing ability (>= 2 to bypass).
     */
    public static void markBypassed(UUID targetUUID, int effectiveTier) {
        // Tiers below 2 are ignored. A new mark resets the window to 40 ticks rather than adding
        // to it.
        if (effectiveTier >= 2) {
            BYPASSES.put(targetUUID, BYPASS_TICKS);
        }
    }

    /**
     * Returns whether the given player currently has a bypass active.
     *
     * @param player      The player to check.
     * @param playerTier  The player's race_point tier.
     * @return true if immunity is bypassed.
     */
    public static boolean isBypassed(Object player, int playerTier) {
        // Anything that is not an Entity reads as not bypassed.
        UUID uuid = (player instanceof Entity e) ? e.getUUID() : null;
        if (uuid == null) return false;
        return BYPASSES.getOrDefault(uuid, 0) > 0;
    }

    /**
     * Decrements the bypass counter for a player. Call this from onPassiveTick.
     */
    public static void tick(UUID uuid) {
        // A count of 1 removes the entry, so the map only holds positive counts. Unknown UUIDs are
        // left untouched.
        BYPASSES.computeIfPresent(uuid, (k, v) -> v <= 1 ? null : v - 1);
    }
}
