package de.solvibex.mevo.concealment;

import de.solvibex.mevo.network.packets.toClient.SyncConcealmentZonesPacket;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side mirror of all active concealment zones, fed by {@link SyncConcealmentZonesPacket}.
 * The server's UUIDs are preserved as the zone keys.
 */
public class ClientConcealmentZoneCache {

    private static final Map<UUID, ConcealmentZone> ZONES = new ConcurrentHashMap<>();

    public static void receive(List<SyncConcealmentZonesPacket.ZoneData> zones) {
        // This replaces the whole set, so any zone missing from the packet is dropped from the
        // cache.
        ZONES.clear();
        for (SyncConcealmentZonesPacket.ZoneData z : zones) {
            ResourceLocation dimLoc = ResourceLocation.tryParse(z.dimension());
            // An entry whose dimension string does not parse is skipped, and the rest of the sync
            // is still applied.
            if (dimLoc == null) continue;
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
            // The server's zone id fills both id and anchorUUID, so the two fields are always
            // equal on the client.
            ConcealmentZone zone = new ConcealmentZone(z.id(), dimKey,
                    new Vec3(z.cx(), z.cy(), z.cz()), z.radius(), z.id());
            ZONES.put(zone.id(), zone);
        }
    }

    /** Removes all cached zones. */
    public static void clear() {
        ZONES.clear();
    }

    /**
     * Returns {@code true} if the main camera position should NOT
     * be able to see {@code subjectPos} due to any active concealment zone.
     *
     * <p>Rule: subject is inside a zone + camera is outside that zone = invisible.
     */
    public static boolean isConcealed(Vec3 subjectPos) {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded, this returns false and nothing is hidden.
        if (mc.level == null || mc.gameRenderer == null) return false;
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        ResourceKey<Level> dim = mc.level.dimension();

        for (ConcealmentZone zone : ZONES.values()) {
            // Only zones in the camera's current dimension count.
            if (!zone.dimension().equals(dim)) continue;
            if (zone.hidesFrom(subjectPos, cameraPos)) return true;
        }
        return false;
    }

    /** Returns {@code true} if the local camera is inside at least one concealment zone. */
    public static boolean isCameraInsideZone() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        ResourceKey<Level> dim = mc.level.dimension();
        for (ConcealmentZone zone : ZONES.values()) {
            if (zone.dimension().equals(dim) && zone.contains(cameraPos)) return true;
        }
        return false;
    }

    public static Collection<ConcealmentZone> getAllZones() {
        // This is a read-only live view, so later receive() or clear() calls show through it.
        return Collections.unmodifiableCollection(ZONES.values());
    }
}
