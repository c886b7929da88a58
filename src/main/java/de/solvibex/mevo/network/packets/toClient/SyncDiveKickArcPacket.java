/*
 * Sends one boolean from server to client telling whether the player is currently in the dive kick
 * arc, and stores it in the client cache. The codec writes and reads that single boolean. The
 * handler does nothing else.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientMevoCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: Synchronisiert den Fangkick-Bogen-Zustand (true = Spieler befindet sich im Bogen).
 */
public record SyncDiveKickArcPacket(boolean inArc) implements CustomPacketPayload {

    public static final Type<SyncDiveKickArcPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_dive_kick_arc"));

    /**
     * The body is a single boolean; true means the player is in the arc, as the class comment
     * states.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncDiveKickArcPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.inArc()),
                    buf -> new SyncDiveKickArcPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncDiveKickArcPacket pkt, IPayloadContext ctx) {
        // The flag is written to ClientMevoCache on the main client thread, where client logic can
        // read it without synchronising with the network thread.
        ctx.enqueueWork(() -> ClientMevoCache.setInDiveKickArc(pkt.inArc()));
    }
}
