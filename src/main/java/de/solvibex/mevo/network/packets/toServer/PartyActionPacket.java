/*
 * Carries a party request from a client: leave the party, or kick a member named by a UUID string.
 * The action is sent by ordinal and the target as a UTF-8 string. The handler dispatches to
 * PartyManager on the server thread.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.party.PartyManager;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PartyActionPacket(Action action, String targetUUID) implements CustomPacketPayload {

    public enum Action { LEAVE, KICK }

    public static final Type<PartyActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "party_action"));

    public static final StreamCodec<ByteBuf, PartyActionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT.map(i -> Action.values()[i], Action::ordinal), PartyActionPacket::action,
                    ByteBufCodecs.STRING_UTF8,                                        PartyActionPacket::targetUUID,
                    PartyActionPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PartyActionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            switch (pkt.action()) {
                // LEAVE ignores targetUUID entirely, so any string works, including an empty one.
                case LEAVE -> PartyManager.leaveParty(sp);
                case KICK  -> {
                    // An empty target skips the kick; a non-empty one is parsed with
                    // UUID.fromString before PartyManager sees it.
                    if (!pkt.targetUUID().isEmpty())
                        PartyManager.kickMember(sp, UUID.fromString(pkt.targetUUID()));
                }
            }
        });
    }
}
