/*
 * Sent by the server with no payload to make the client open the divination input screen. The
 * codec writes and reads nothing, so the packet's arrival is the entire message.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.gui.DivinationInputScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDivinationInputPacket() implements CustomPacketPayload {

    public static final Type<OpenDivinationInputPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "open_divination_input"));

    /**
     * The writer is empty and the reader always builds a fresh instance, so the encoded packet
     * takes zero bytes after its type id.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenDivinationInputPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new OpenDivinationInputPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenDivinationInputPacket packet, IPayloadContext ctx) {
        // enqueueWork runs the screen change on the main client thread rather than inside the
        // network handler.
        ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new DivinationInputScreen()));
    }
}
