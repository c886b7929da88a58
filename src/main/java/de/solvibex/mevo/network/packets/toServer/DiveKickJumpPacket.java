/*
 * Tells the server that the player pressed jump for the dive kick; the packet has no payload. On
 * the server thread the handler runs DiveKickAbility.triggerJump for the sender.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.physical.DiveKickAbility;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DiveKickJumpPacket() implements CustomPacketPayload {

    public static final Type<DiveKickJumpPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "dive_kick_jump"));

    /**
     * Both codec halves ignore the buffer, so the packet is zero bytes on the wire and each decode
     * yields a fresh empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, DiveKickJumpPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new DiveKickJumpPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DiveKickJumpPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                DiveKickAbility.triggerJump(sp);
            }
        });
    }
}
