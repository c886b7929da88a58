/*
 * Triggers a one-off effect on the client, chosen by an Effect constant and carrying a float
 * parameter. handle applies it straight to the local player on the main thread and stores nothing
 * in a cache.
 */
package de.solvibex.mevo.network.packets.toClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSanityEffectPacket(Effect effect, float value) implements CustomPacketPayload {

    public enum Effect { YAW_SNAP }

    public static final Type<SyncSanityEffectPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_sanity_effect"));

    public static final StreamCodec<ByteBuf, SyncSanityEffectPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT.map(i -> Effect.values()[i], Enum::ordinal), SyncSanityEffectPacket::effect,
            ByteBufCodecs.FLOAT,                                            SyncSanityEffectPacket::value,
            SyncSanityEffectPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SyncSanityEffectPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var mc = Minecraft.getInstance();
            // The packet is dropped when there is no local player.
            if (mc.player == null) return;
            switch (pkt.effect()) {
                case YAW_SNAP -> {
                    // value is added to the yaw in degrees: yaw 90 with value -45 gives 45.
                    mc.player.setYRot(mc.player.getYRot() + pkt.value());
                    // Setting the previous yaw to the new yaw stops the render interpolation from
                    // showing a gradual turn, so the view snaps at once.
                    mc.player.yRotO = mc.player.getYRot();
                    mc.player.stopUsingItem();
                }
            }
        });
    }
}
