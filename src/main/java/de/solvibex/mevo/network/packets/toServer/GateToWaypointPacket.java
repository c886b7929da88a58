/*
 * Asks the server to open a gate to one of the sender's saved waypoints, chosen by list position.
 * The handler looks up the sender's waypoint list in WaypointStore and checks the index against
 * it. It then passes the matching WaypointData to SummonGateAbility.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.arcane.mystery.SummonGateAbility;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointData;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server : Gate zu einem Waypoint öffnen. */
public record GateToWaypointPacket(int index)
        implements CustomPacketPayload {

    public static final Type<GateToWaypointPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "gate_to_waypoint"));

    /**
     * The index is a fixed four-byte int and is read back unchanged, negative values included.
     */
    public static final StreamCodec<FriendlyByteBuf, GateToWaypointPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeInt(pkt.index),
                    buf -> new GateToWaypointPacket(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GateToWaypointPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp
                    && sp.level() instanceof ServerLevel level) {
                List<WaypointData> wps = WaypointStore.get(sp.getUUID());
                // The index is checked against the list as the server holds it now. With three
                // waypoints, indices 0 to 2 open a gate, while -1 or 3 are ignored with no
                // feedback.
                if (pkt.index >= 0 && pkt.index < wps.size()) {
                    SummonGateAbility.openGateToWaypoint(sp, level, wps.get(pkt.index));
                }
            }
        });
    }
}
