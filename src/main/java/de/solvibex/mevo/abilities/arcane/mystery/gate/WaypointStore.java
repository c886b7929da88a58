/*
 * Keeps each player's list of waypoints in memory, keyed by UUID, and sets tier-based limits on
 * how many they may hold and how far a gate may reach.
 */
package de.solvibex.mevo.abilities.arcane.mystery.gate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WaypointStore {

    private static final Map<UUID, List<WaypointData>> STORE = new HashMap<>();

    public static List<WaypointData> get(UUID playerId) {
        // The first lookup makes and stores an empty list, so callers never get null.
        return STORE.computeIfAbsent(playerId, k -> new ArrayList<>());
    }

    public static boolean add(UUID playerId, WaypointData waypoint, int maxWaypoints) {
        List<WaypointData> list = get(playerId);
        // Once the list is full, add returns false and leaves the list as it is.
        if (list.size() >= maxWaypoints) return false;
        list.add(waypoint);
        return true;
    }

    public static boolean remove(UUID playerId, int index) {
        List<WaypointData> list = get(playerId);
        if (index < 0 || index >= list.size()) return false;
        list.remove(index);
        return true;
    }

    public static int maxWaypoints(int tier) {
        return switch (tier) {
            case 4 -> 3;
            case 5 -> 5;
            case 6 -> 7;
            // Tiers below 4 also get 3 slots, the same as tier 4.
            default -> tier >= 7 ? 9 : 3;
        };
    }

    public static int maxRange(int tier) {
        // The range grows by 1000 per tier above 3, so tier 5 gives 2000. Tier 3 gives 0 and lower
        // tiers give a negative value.
        return 1000 * (tier - 3);
    }
}
