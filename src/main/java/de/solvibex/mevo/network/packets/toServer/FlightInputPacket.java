/*
 * Sends the client's current direction-key state to the server to steer flight. Six booleans are
 * packed in a fixed order and decoded back into the record. On the server thread they are handed
 * to FlightPassive, keyed by the sender's UUID.
 */
package de.solvibex.mevo.network.packets.toServer;

import de.solvibex.mevo.abilities.passive.FlightPassive;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: Richtungstasten-Zustand.
 */
public record FlightInputPacket(
        boolean forward, boolean backward,
        boolean left,    boolean right,
        boolean up,      boolean down)
        implements CustomPacketPayload {

    public static final Type<FlightInputPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "flight_input"));

    /**
     * Each BOOL is one byte, so a packet is six bytes in the order forward, backward, left, right,
     * up, down. The composite passes them to the constructor in that same order, so reordering the
     * codec lines or the record components silently swaps directions.
     */
    public static final StreamCodec<ByteBuf, FlightInputPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, FlightInputPacket::forward,
                    ByteBufCodecs.BOOL, FlightInputPacket::backward,
                    ByteBufCodecs.BOOL, FlightInputPacket::left,
                    ByteBufCodecs.BOOL, FlightInputPacket::right,
                    ByteBufCodecs.BOOL, FlightInputPacket::up,
                    ByteBufCodecs.BOOL, FlightInputPacket::down,
                    FlightInputPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FlightInputPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // Only the sender's UUID goes along with the flags, so FlightPassive receives no
                // reference to the player entity from this call.
                FlightPassive.updateInput(
                        sp.getUUID(),
                        pkt.forward(), pkt.backward(),
                        pkt.left(),    pkt.right(),
                        pkt.up(),      pkt.down()
                );
            }
        });
    }
}
