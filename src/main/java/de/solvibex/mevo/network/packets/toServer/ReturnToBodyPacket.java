/*
 * Handles a client's request to leave whatever special state the player is in and return to
 * normal. On the server thread the handler checks avatar form, then form, then painting hiding,
 * and exits the first that applies.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.form.FormManager;
import de.solvibex.mevo.abilities.divine.grey.PaintingHideAbility;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReturnToBodyPacket() implements CustomPacketPayload {

    public static final Type<ReturnToBodyPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "return_to_body"));

    /**
     * The packet has no fields, so the unit codec writes nothing and reuses one instance.
     */
    public static final StreamCodec<ByteBuf, ReturnToBodyPacket> STREAM_CODEC =
            StreamCodec.unit(new ReturnToBodyPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ReturnToBodyPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                // The else-if chain ends at most one state per packet, with avatar form taking
                // priority; if none applies, the packet has no effect.
                if (AvatarFormManager.isInAvatarForm(serverPlayer)) {
                    AvatarFormManager.exit(serverPlayer);
                } else if (FormManager.isInForm(serverPlayer)) {
                    FormManager.exit(serverPlayer);
                } else if (PaintingHideAbility.isHiding(serverPlayer.getUUID())) {
                    // Painting hiding is looked up by UUID, and leaving it also needs the player's
                    // server level.
                    PaintingHideAbility.exitHide(serverPlayer, serverPlayer.serverLevel());
                }
            }
        });
    }
}
