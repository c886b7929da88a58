/*
 * Sends the full set of player UUIDs marked invisible to the client, which hands the set to the
 * blind spot ability's client-side store. Each UUID is encoded as two longs inside a size-prefixed
 * collection. Each packet carries the whole set rather than changes to it.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.abilities.divine.grey.BlindSpotAbility;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Synchronisiert die Liste der unsichtbaren Spieler.
 */
public record SyncBlindSpotPacket(Set<UUID> invisiblePlayers) implements CustomPacketPayload {

    public static final Type<SyncBlindSpotPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_blind_spot"));

    /**
     * A UUID is written as its most-significant long followed by its least-significant long, which
     * is 16 bytes per entry, and it is rebuilt in the same order.
     */
    private static final StreamCodec<ByteBuf, UUID> UUID_CODEC = StreamCodec.of(
            (buf, uuid) -> {
                buf.writeLong(uuid.getMostSignificantBits());
                buf.writeLong(uuid.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong())
    );

    /**
     * The collection codec writes a size prefix followed by each UUID and decodes into a new
     * HashSet, so duplicates collapse and order is not preserved.
     */
    public static final StreamCodec<ByteBuf, SyncBlindSpotPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(HashSet::new, UUID_CODEC), SyncBlindSpotPacket::invisiblePlayers,
            SyncBlindSpotPacket::new
    );

    public static void handle(SyncBlindSpotPacket pkt, IPayloadContext ctx) {
        // The decoded set is passed to the ability on the main client thread through enqueueWork.
        ctx.enqueueWork(() -> BlindSpotAbility.updateClientSet(pkt.invisiblePlayers()));
    }

    @Override
    public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
