/*
 * Carries one player's shape key from server to client and applies it there. The codec writes the
 * UUID, then the shape as a string with null sent as empty, and reads an empty string back as
 * null. handle stores the shape on the matching client player and makes it recompute its
 * dimensions.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.shapeshifting.DimensionsRefresher;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * S→C: The shape a player is shown as (null = human form).
 */
public record ShapeShiftingSyncPacket(UUID playerId, @Nullable String shape) implements CustomPacketPayload {

    public static final Type<ShapeShiftingSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "shape_shifting_sync"));

    public static final StreamCodec<FriendlyByteBuf, ShapeShiftingSyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUUID(pkt.playerId);
                        // So a shape key of "" cannot be sent: it arrives as null, the human form.
                        buf.writeUtf(pkt.shape == null ? "" : pkt.shape);
                    },
                    buf -> {
                        UUID id = buf.readUUID();
                        String shape = buf.readUtf();
                        return new ShapeShiftingSyncPacket(id, shape.isEmpty() ? null : shape);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShapeShiftingSyncPacket pkt, IPayloadContext ctx) {
        // Deferred to the client main thread, where the world and its entities are read and
        // changed.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // With no world loaded, or no player of that UUID in it, the packet has no effect.
            if (mc.level == null) return;
            Player player = mc.level.getPlayerByUUID(pkt.playerId);
            if (player instanceof TransformData td) {
                td.setCurrentShape(pkt.shape);
                ((DimensionsRefresher) player).shape_refreshDimensions();
            }
        });
    }
}
