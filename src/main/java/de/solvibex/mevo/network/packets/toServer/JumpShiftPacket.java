/*
 * Triggers the jump-shift dash when the client reports a jump press. The empty packet only signals
 * the press. On its own thread the server checks that the sender knows jump_shift_passive and is
 * airborne, then calls JumpShiftPassive.tryDash.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.passive.JumpShiftPassive;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: Spieler drückt Sprung in der Luft → Dash.
 */
public record JumpShiftPacket() implements CustomPacketPayload {

    public static final Type<JumpShiftPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "jump_shift"));

    public static final StreamCodec<FriendlyByteBuf, JumpShiftPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {}, buf -> new JumpShiftPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(JumpShiftPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

                // The ability check reads the player's attachment data first, so a client without
                // the ability cannot dash by sending the packet.
                if (!data.knowsAbility("jump_shift_passive")) return;

                // Nur in der Luft
                if (sp.onGround()) return;

                // Both checks use server state, so a client that believes it is airborne while the
                // server sees it on the ground gets no dash.
                JumpShiftPassive.tryDash(sp);
            }
        });
    }
}
