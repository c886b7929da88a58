/*
 * Syncs the rolling flag to the client as a single boolean byte. handle stores it through
 * ClientMevoCache.setRolling on the client's main thread. Client code that reads that cache
 * therefore sees the new value only after the network thread passes it across.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientMevoCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRollingStatePacket(boolean rolling) implements CustomPacketPayload {

    public static final Type<SyncRollingStatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_rolling_state"));

    public static final StreamCodec<FriendlyByteBuf, SyncRollingStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.rolling()),
                    buf -> new SyncRollingStatePacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncRollingStatePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientMevoCache.setRolling(pkt.rolling()));
    }
}
