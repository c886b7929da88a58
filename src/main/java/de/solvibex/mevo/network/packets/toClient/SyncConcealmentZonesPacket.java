/*
 * Transfers concealment zones from server to client as flat ZoneData records and passes them to
 * the client zone cache. from converts server ConcealmentZone objects into this form, and encode
 * and decode share one layout: a VarInt count, then a UUID, a dimension string, three doubles and
 * a float per zone. The handler delivers the whole list on the main client thread.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.concealment.ClientConcealmentZoneCache;
import de.solvibex.mevo.concealment.ConcealmentZone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: Sync der Concealment-Zonen an den Client.
 */
public record SyncConcealmentZonesPacket(List<SyncConcealmentZonesPacket.ZoneData> zones) implements CustomPacketPayload {

    /**
     * ZoneData holds only serialisable values: the dimension is a string, and the center is split
     * into three doubles.
     */
    public record ZoneData(UUID id, String dimension, double cx, double cy, double cz, float radius) {}

    public static final Type<SyncConcealmentZonesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_concealment_zones"));

    public static final StreamCodec<FriendlyByteBuf, SyncConcealmentZonesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> encode(buf, pkt),
                    buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, SyncConcealmentZonesPacket pkt) {
        // The count uses a VarInt, so small lists cost one byte, for example three zones encode as
        // the single byte 3.
        buf.writeVarInt(pkt.zones().size());
        for (ZoneData z : pkt.zones()) {
            buf.writeUUID(z.id());
            buf.writeUtf(z.dimension());
            buf.writeDouble(z.cx());
            buf.writeDouble(z.cy());
            buf.writeDouble(z.cz());
            // The radius is written as a float, matching the float type of the ZoneData component.
            buf.writeFloat(z.radius());
        }
    }

    private static SyncConcealmentZonesPacket decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The list is presized to the decoded count to avoid resizing while zones are added.
        List<ZoneData> zones = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so the UUID, dimension, cx, cy, cz and radius
            // are read in exactly the order encode wrote them.
            zones.add(new ZoneData(
                    buf.readUUID(), buf.readUtf(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat()));
        }
        return new SyncConcealmentZonesPacket(zones);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncConcealmentZonesPacket pkt, IPayloadContext ctx) {
        // The cache receives the decoded list on the main client thread.
        ctx.enqueueWork(() -> ClientConcealmentZoneCache.receive(pkt.zones()));
    }

    public static SyncConcealmentZonesPacket from(List<ConcealmentZone> zones) {
        List<ZoneData> data = new ArrayList<>(zones.size());
        for (ConcealmentZone z : zones) {
            // The dimension key is reduced to its location string, for example
            // "minecraft:overworld", and the center vector is split into its x, y and z
            // components.
            data.add(new ZoneData(
                    z.id(),
                    z.dimension().location().toString(),
                    z.center().x,
                    z.center().y,
                    z.center().z,
                    z.radius()));
        }
        return new SyncConcealmentZonesPacket(data);
    }
}
