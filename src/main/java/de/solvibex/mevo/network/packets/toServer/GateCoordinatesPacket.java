/*
 * Asks the server to open a gate to coordinates chosen on the client. The three doubles travel as
 * 24 bytes. The handler passes them, along with the sender and its server level, to
 * SummonGateAbility on the server thread.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.arcane.mystery.SummonGateAbility;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server : Gate an bestimmte Koordinaten öffnen. */
public record GateCoordinatesPacket(double x, double y, double z)
        implements CustomPacketPayload {

    public static final Type<GateCoordinatesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "gate_coordinates"));

    public static final StreamCodec<FriendlyByteBuf, GateCoordinatesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeDouble(pkt.x);
                        buf.writeDouble(pkt.y);
                        buf.writeDouble(pkt.z);
                    },
                    buf -> new GateCoordinatesPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GateCoordinatesPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Both the player and its level must be server-side types; otherwise the request is
            // dropped with no response.
            if (ctx.player() instanceof ServerPlayer sp
                    && sp.level() instanceof ServerLevel level) {
                SummonGateAbility.openGateToCoords(sp, level, pkt.x, pkt.y, pkt.z);
            }
        });
    }
}
