/*
 * Carries a single boolean from server to client and stores it in the client-side cache as the
 * avatar-form flag. The codec writes one boolean and reads it back. The handler only updates the
 * cache and does not touch any screen or entity.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.attachments.ClientMevoCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: Synchronises whether the player is in avatar form.
 */
public record SyncAvatarStatePacket(boolean inAvatarForm) implements CustomPacketPayload {

    public static final Type<SyncAvatarStatePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_avatar_state"));

    /**
     * The wire body is a single boolean, encoded as one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncAvatarStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.inAvatarForm),
                    buf -> new SyncAvatarStatePacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncAvatarStatePacket pkt, IPayloadContext ctx) {
        // The cache update is queued onto the main client thread, so code running there reads the
        // flag without racing the network thread.
        ctx.enqueueWork(() -> ClientMevoCache.setInAvatarForm(pkt.inAvatarForm));
    }
}
