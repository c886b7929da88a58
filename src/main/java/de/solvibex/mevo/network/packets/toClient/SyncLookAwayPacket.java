/*
 * Sends a caster position to the client, where the local player is turned 90 degrees sideways if
 * they are facing roughly toward that point. The client compares its look vector with the
 * direction from its eye position to the caster. Three doubles make up the payload, encoded in x,
 * y, z order.
 */
package de.solvibex.mevo.network.packets.toClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: Forces the player to turn away from the caster.
 * The player is spun by 90° if they are looking in the caster's direction.
 * Carries the caster position for direction calculation.
 */
public record SyncLookAwayPacket(double casterX, double casterY, double casterZ) implements CustomPacketPayload {

    public static final Type<SyncLookAwayPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "sync_look_away"));

    /**
     * Three doubles of eight bytes each give a fixed 24-byte body, in x, y, z order.
     */
    public static final StreamCodec<ByteBuf, SyncLookAwayPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, SyncLookAwayPacket::casterX,
                    ByteBufCodecs.DOUBLE, SyncLookAwayPacket::casterY,
                    ByteBufCodecs.DOUBLE, SyncLookAwayPacket::casterZ,
                    SyncLookAwayPacket::new);

    public static void handle(SyncLookAwayPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // The packet can arrive while no local player exists, for example before entering a
            // world, so it is ignored then.
            if (mc.player == null) return;

            // Player's eye position
            Vec3 playerPos = mc.player.getEyePosition();
            // The direction is measured from the eye position rather than the feet. If the caster
            // is at the eye point, normalize returns the zero vector, the dot product becomes 0,
            // and no turn happens.
            Vec3 toCaster = new Vec3(
                    pkt.casterX() - playerPos.x,
                    pkt.casterY() - playerPos.y,
                    pkt.casterZ() - playerPos.z
            ).normalize();

            Vec3 look = mc.player.getLookAngle();

            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // them; 0.7 corresponds to about 45.6 degrees. For example, looking 30 degrees off the
            // caster gives cos 30° ≈ 0.87 and triggers the turn, while 60 degrees gives 0.5 and
            // does not.
            if (look.dot(toCaster) > 0.7) {
                // Each qualifying packet adds another 90 degrees without wrapping, so repeated
                // packets keep rotating the player clockwise in yaw.
                float newYaw = mc.player.getYRot() + 90f;
                mc.player.setYRot(newYaw);
                // The previous-tick yaw is set as well, so rendering interpolates from the new
                // value and the turn appears instantly instead of sweeping across the frame.
                mc.player.yRotO = newYaw;
            }
        });
    }

    @Override
    public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
