/*
 * Carries the client's view of its party from server to client: whether it is in a party, one row
 * per member, and the leader's id. The codecs write the fields in declaration order and read them
 * back in the same order. handle passes the decoded record whole to ClientPartyCache on the
 * client's main thread, not the network thread.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.party.ClientPartyCache;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPartyDataPacket(
        boolean inParty,
        List<MemberInfo> members,
        UUID leaderUUID
) implements CustomPacketPayload {

    /**
     * uuid travels as its text form, so it must be non-null; leader is sent for each member in
     * addition to the packet-level leaderUUID.
     */
    public record MemberInfo(UUID uuid, String name, float healthPct, boolean online, boolean leader) {}

    public static final Type<SyncPartyDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_party_data"));

    private static final StreamCodec<ByteBuf, MemberInfo> MEMBER_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString), MemberInfo::uuid,
            ByteBufCodecs.STRING_UTF8, MemberInfo::name,
            ByteBufCodecs.FLOAT, MemberInfo::healthPct,
            ByteBufCodecs.BOOL, MemberInfo::online,
            ByteBufCodecs.BOOL, MemberInfo::leader,
            MemberInfo::new
    );

    public static final StreamCodec<ByteBuf, SyncPartyDataPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncPartyDataPacket::inParty,
            ByteBufCodecs.collection(ArrayList::new, MEMBER_CODEC), SyncPartyDataPacket::members,
            ByteBufCodecs.STRING_UTF8.map(s -> s.isEmpty() ? null : UUID.fromString(s), u -> u == null ? "" : u.toString()),
            SyncPartyDataPacket::leaderUUID,
            SyncPartyDataPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncPartyDataPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPartyCache.update(pkt));
    }
}
