package de.solvibex.mevo.concealment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Central registry for all active concealment zones on the server.
 *
 * <p>Thread safety: uses a {@link ConcurrentHashMap} so that modifications
 * never race with iterations over the zones.
 */
public class ConcealmentZoneManager {

    /** All active zones, keyed by zone id. */
    private static final Map<UUID, ConcealmentZone> ZONES = new ConcurrentHashMap<>();

    // ── Registration API ──────────────────────────────────────────────────────

    public static void register(ConcealmentZone zone) {
        // Registering a zone whose id is already present replaces the earlier zone.
        ZONES.put(zone.id(), zone);
    }

    public static void deregister(UUID anchorUUID) {
        // The map is keyed by zone id. An unknown key does nothing.
        ZONES.remove(anchorUUID);
    }

    /** Updates the center of an existing zone. */
    public static void updateCenter(UUID anchorUUID, Vec3 newCenter) {
        ConcealmentZone existing = ZONES.get(anchorUUID);
        // A missing zone is ignored, and no zone is created. The record is immutable, so the
        // update swaps in a new record with the same id.
        if (existing == null) return;
        ZONES.put(anchorUUID, new ConcealmentZone(
                existing.id(), existing.dimension(), newCenter, existing.radius(), existing.anchorUUID()));
    }

    /** Updates the radius of an existing zone. */
    public static void updateRadius(UUID anchorUUID, float newRadius) {
        ConcealmentZone existing = ZONES.get(anchorUUID);
        if (existing == null) return;
        ZONES.put(anchorUUID, new ConcealmentZone(
                existing.id(), existing.dimension(), existing.center(), newRadius, existing.anchorUUID()));
    }

    // ── Query API ─────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if an active concealment zone in {@code dimension}
     * should hide {@code subjectPos} from {@code observerPos}.
     */
    public static boolean isConcealed(ResourceKey<Level> dimension, Vec3 subjectPos, Vec3 observerPos) {
        // One hiding zone is enough. For example, if the observer is inside zone A but the subject
        // is in zone B and the observer is outside B, the subject is hidden.
        for (ConcealmentZone zone : ZONES.values()) {
            if (!zone.dimension().equals(dimension)) continue;
            if (zone.hidesFrom(subjectPos, observerPos)) return true;
        }
        return false;
    }

    /** Convenience: is {@code pos} inside at least one zone in {@code dimension}? */
    public static boolean isInsideAnyZone(ResourceKey<Level> dimension, Vec3 pos) {
        for (ConcealmentZone zone : ZONES.values()) {
            if (!zone.dimension().equals(dimension)) continue;
            if (zone.contains(pos)) return true;
        }
        return false;
    }

    /** Returns all zones in {@code dimension} that contain {@code pos}. */
    public static List<ConcealmentZone> getZonesContaining(ResourceKey<Level> dimension, Vec3 pos) {
        // Returns a new mutable list on each call, and the list is empty when nothing matches.
        List<ConcealmentZone> result = new ArrayList<>();
        for (ConcealmentZone zone : ZONES.values()) {
            if (!zone.dimension().equals(dimension)) continue;
            if (zone.contains(pos)) result.add(zone);
        }
        return result;
    }

    /** Returns all zones in {@code dimension}. */
    public static List<ConcealmentZone> getZonesInDimension(ResourceKey<Level> dimension) {
        List<ConcealmentZone> result = new ArrayList<>();
        for (ConcealmentZone zone : ZONES.values()) {
            if (zone.dimension().equals(dimension)) result.add(zone);
        }
        return result;
    }

    public static Optional<ConcealmentZone> getZone(UUID anchorUUID) {
        return Optional.ofNullable(ZONES.get(anchorUUID));
    }

    public static Collection<ConcealmentZone> getAllZones() {
        // This is a read-only live view of the map, not a snapshot.
        return Collections.unmodifiableCollection(ZONES.values());
    }

    public static int getZoneCount() {
        return ZONES.size();
    }
}
