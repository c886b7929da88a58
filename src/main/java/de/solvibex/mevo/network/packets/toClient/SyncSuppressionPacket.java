/*
 * Sends the suppression flag to the client as a single boolean byte and stores it through
 * ClientMevoCache.setSuppressed. The update is queued onto the client's main thread, so it lands
 * between client ticks and not on the network thread.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientMevoCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSuppressionPacket(boolean suppressed) implements CustomPacketPayload {

    public static final Type<SyncSuppressionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_suppression"));

    public static final StreamCodec<FriendlyByteBuf, SyncSuppressionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.suppressed),
                    buf -> new SyncSuppressionPacket(buf.readBoolean())
            );

    public static void handle(SyncSuppressionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientMevoCache.setSuppressed(pkt.suppressed));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
