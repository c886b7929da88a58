/*
 * Lets a client ask the server to switch the sender's flight on or off. The packet carries no
 * on/off value, so FlightPassive.toggleFlight on the server decides the new state.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.passive.FlightPassive;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: Spieler schaltet den Flug ein oder aus.
 */
public record FlightTogglePacket() implements CustomPacketPayload {

    public static final Type<FlightTogglePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "flight_toggle"));

    /**
     * StreamCodec.unit writes nothing and returns the same shared instance on every decode.
     */
    public static final StreamCodec<ByteBuf, FlightTogglePacket> STREAM_CODEC =
            StreamCodec.unit(new FlightTogglePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FlightTogglePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

                // Players whose attachment data lacks the flight_passive ability are ignored, so a
                // client cannot toggle flight without having learned it.
                if (!data.knowsAbility("flight_passive")) return;

                FlightPassive.toggleFlight(sp);
            }
        });
    }
}
