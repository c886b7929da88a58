/*
 * Carries an empty signal from client to server that makes the server run the aether ball jump for
 * the sending player. The codec writes and reads no bytes. The handler defers the work to the
 * server thread and then calls PerformAbility.triggerBallJump.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.arcane.aether.PerformAbility;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BallJumpPacket() implements CustomPacketPayload {

    public static final Type<BallJumpPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "ball_jump"));

    public static final StreamCodec<FriendlyByteBuf, BallJumpPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new BallJumpPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BallJumpPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only server-side players trigger the jump; for any other player type the queued task
            // does nothing.
            if (ctx.player() instanceof ServerPlayer sp) {
                PerformAbility.triggerBallJump(sp);
            }
        });
    }
}
