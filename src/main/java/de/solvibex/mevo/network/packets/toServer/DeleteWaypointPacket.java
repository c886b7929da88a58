/*
 * Asks the server to delete one of the sender's gate waypoints, chosen by its position in the list
 * that WaypointStore keeps for each player UUID.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DeleteWaypointPacket(int index) implements CustomPacketPayload {

    public static final Type<DeleteWaypointPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "delete_waypoint"));

    /**
     * The index is a plain four-byte int in both directions, so negative values survive the round
     * trip unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, DeleteWaypointPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeInt(pkt.index),
                    buf -> new DeleteWaypointPacket(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DeleteWaypointPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // The sender's own UUID selects the list, so a client can only target its own
                // waypoints.
                WaypointStore.remove(sp.getUUID(), pkt.index);
            }
        });
    }
}
