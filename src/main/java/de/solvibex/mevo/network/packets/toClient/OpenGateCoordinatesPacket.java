/*
 * Sent by the server with no payload to make the client open the gate coordinates screen. Both
 * codec directions are empty, so only the packet's type identifies the request.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.gui.GateCoordinatesScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenGateCoordinatesPacket() implements CustomPacketPayload {

    public static final Type<OpenGateCoordinatesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "open_gate_coordinates"));

    /**
     * Nothing is written, and each decode creates a new empty record, so the body is zero bytes
     * long.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGateCoordinatesPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new OpenGateCoordinatesPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenGateCoordinatesPacket pkt, IPayloadContext ctx) {
        // The screen is replaced through enqueueWork so that the change happens on the main client
        // thread, not the network thread.
        ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new GateCoordinatesScreen()));
    }
}
