/*
 * Sends a player-typed target name to the server, which trims it and hands it to
 * DivinationPlayerAbility.performDivination together with the player and their ServerLevel.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.arcane.mystery.DivinationPlayerAbility;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SubmitDivinationPacket(String targetName) implements CustomPacketPayload {

    public static final Type<SubmitDivinationPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mevo", "submit_divination"));

    /**
     * The decoder caps the string at 32767 characters, the same as the default length limit of
     * writeUtf.
     */
    public static final StreamCodec<FriendlyByteBuf, SubmitDivinationPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(pkt.targetName()),
            buf -> new SubmitDivinationPacket(buf.readUtf(32767))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SubmitDivinationPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Divination needs a ServerLevel; if the player's level is not one, the request is
            // dropped.
            if (!(player.level() instanceof ServerLevel serverLevel)) return;
            // Trimming first means a name made only of spaces, such as "   ", becomes empty and is
            // rejected below.
            String name = packet.targetName().trim();
            if (name.isEmpty()) return;
            DivinationPlayerAbility.performDivination(player, serverLevel, name);
        });
    }
}
