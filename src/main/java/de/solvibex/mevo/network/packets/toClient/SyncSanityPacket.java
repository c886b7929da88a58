/*
 * Syncs the player's current and maximum sanity to the client as two floats, eight bytes in all.
 * handle writes both into ClientSanityCache on the client's main thread in a single call.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientSanityCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSanityPacket(float current, float max) implements CustomPacketPayload {

    public static final Type<SyncSanityPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_sanity"));

    /**
     * The field order in composite is the wire order: current is written and read first, then max,
     * so swapping these lines would swap the two values on the client.
     */
    public static final StreamCodec<ByteBuf, SyncSanityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, SyncSanityPacket::current,
            ByteBufCodecs.FLOAT, SyncSanityPacket::max,
            SyncSanityPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncSanityPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientSanityCache.update(pkt.current(), pkt.max()));
    }
}
