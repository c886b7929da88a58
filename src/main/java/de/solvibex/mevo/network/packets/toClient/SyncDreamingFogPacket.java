/*
 * Sends the Dreaming fog range and an active flag to the client and keeps them in two static
 * fields on this record. The composite codec encodes the float first and the boolean second.
 * Client code reads the static fields directly, since no cache class is involved.
 */
package de.solvibex.mevo.network.packets.toClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Syncs the Dreaming ability's fog state to the client.
 */
public record SyncDreamingFogPacket(float fogRange, boolean inDreaming) implements CustomPacketPayload {

    public static final Type<SyncDreamingFogPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_dreaming_fog"));

    /**
     * The field order here (float, then boolean) defines the wire layout, five bytes in total, and
     * matches the record's constructor order.
     */
    public static final StreamCodec<ByteBuf, SyncDreamingFogPacket> STREAM_CODEC =
            StreamCodec.composite(
                    net.minecraft.network.codec.ByteBufCodecs.FLOAT, SyncDreamingFogPacket::fogRange,
                    net.minecraft.network.codec.ByteBufCodecs.BOOL, SyncDreamingFogPacket::inDreaming,
                    SyncDreamingFogPacket::new);

    /** Client-side cached values. */
    public static float clientFogRange = 0f;
    /**
     * These statics are global client state: they stay at 0 and false until the first packet
     * arrives and keep their last values after that.
     */
    public static boolean clientInDreaming = false;

    public static void handle(SyncDreamingFogPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Both fields are assigned together inside the enqueued task, so main-thread readers
            // never see one updated without the other within a tick.
            clientFogRange = pkt.fogRange();
            clientInDreaming = pkt.inDreaming();
        });
    }

    @Override
    public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
