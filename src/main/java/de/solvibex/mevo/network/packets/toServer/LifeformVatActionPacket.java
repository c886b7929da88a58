/*
 * Sends a player's release or remove choice for a lifeform vat to the server. The action and the
 * vat's root block position are encoded together. On the server thread the handler routes the
 * action to the matching LifeformVatEventHandler method, passing the sender and its level.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.block.lifeformvat.LifeformVatEventHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LifeformVatActionPacket(Action action, BlockPos rootPos) implements CustomPacketPayload {

    /**
     * Constants are sent by ordinal, RELEASE as 0 and REMOVE as 1, so client and server need the
     * same constant order.
     */
    public enum Action { RELEASE, REMOVE }

    public static final Type<LifeformVatActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "lifeform_vat_action"));

    /**
     * BlockPos.STREAM_CODEC works on any ByteBuf; cast() widens it to the registry-aware buffer
     * type this composite needs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LifeformVatActionPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT.map(ordinal -> Action.values()[ordinal], Action::ordinal),
                    LifeformVatActionPacket::action,
                    BlockPos.STREAM_CODEC.cast(),
                    LifeformVatActionPacket::rootPos,
                    LifeformVatActionPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LifeformVatActionPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.level() instanceof ServerLevel level)) return;

            switch (packet.action()) {
                case RELEASE -> LifeformVatEventHandler.release(sp, level, packet.rootPos());
                case REMOVE  -> LifeformVatEventHandler.remove(sp, level, packet.rootPos());
            }
        });
    }
}
