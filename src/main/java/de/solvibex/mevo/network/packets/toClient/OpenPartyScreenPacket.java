/*
 * Sent by the server with no payload to open the party screen on the client. It has no fields, and
 * its empty codec makes the type id the whole message.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.gui.PartyScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenPartyScreenPacket() implements CustomPacketPayload {

    public static final Type<OpenPartyScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "open_party_screen"));

    /**
     * The empty writer and the constant reader mean decoding never consumes bytes from the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenPartyScreenPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new OpenPartyScreenPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenPartyScreenPacket pkt, IPayloadContext ctx) {
        // setScreen is deferred with enqueueWork so that it runs on the main client thread.
        ctx.enqueueWork(() -> Minecraft.getInstance().setScreen(new PartyScreen()));
    }
}
