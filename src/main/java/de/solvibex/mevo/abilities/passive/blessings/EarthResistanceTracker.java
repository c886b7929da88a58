/*
 * Keeps a static map from player UUID to race_point tier. Calling register again overwrites the
 * stored tier, and deregister drops the entry.
 */
package de.solvibex.mevo.abilities.passive.blessings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Simple registry of players with active Earth Resistance and their tier.
 */
public class EarthResistanceTracker {

    private static final Map<UUID, Integer> RESISTANT_PLAYERS = new HashMap<>();

    public static void register(UUID uuid, int tier) {
        RESISTANT_PLAYERS.put(uuid, tier);
    }

    public static void deregister(UUID uuid) {
        RESISTANT_PLAYERS.remove(uuid);
    }

    public static int getResistanceTier(UUID uuid) {
        // Unregistered players read as tier 0, so only isResistant can tell them apart from a
        // registered tier 0.
        return RESISTANT_PLAYERS.getOrDefault(uuid, 0);
    }

    public static boolean isResistant(UUID uuid) {
        return RESISTANT_PLAYERS.containsKey(uuid);
    }
}
