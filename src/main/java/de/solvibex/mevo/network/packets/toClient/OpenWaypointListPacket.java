/*
 * Sends the player's waypoints from server to client, together with a limit, a cross-dimension
 * flag and the current dimension, and opens the waypoint list screen. The inline codec writes the
 * waypoint count, then five fields per waypoint, then the three trailing values, and the reader
 * consumes them in exactly that order. The handler passes a fresh list copy to the screen.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointData;
import de.solvibex.mevo.gui.WaypointListScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenWaypointListPacket(
        List<WaypointData> waypoints,
        int max,
        boolean crossDimAllowed,
        String currentDim) implements CustomPacketPayload {

    public static final Type<OpenWaypointListPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "open_waypoint_list"));

    public static final StreamCodec<FriendlyByteBuf, OpenWaypointListPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // Layout example: two waypoints encode as int 2, then two blocks of name,
                        // x, y, z and dimension key, and then max, the flag and currentDim.
                        buf.writeInt(pkt.waypoints().size());
                        for (WaypointData wp : pkt.waypoints()) {
                            buf.writeUtf(wp.name());
                            buf.writeInt(wp.x());
                            buf.writeInt(wp.y());
                            buf.writeInt(wp.z());
                            buf.writeUtf(wp.dimensionKey());
                        }
                        buf.writeInt(pkt.max());
                        buf.writeBoolean(pkt.crossDimAllowed());
                        buf.writeUtf(pkt.currentDim());
                    },
                    buf -> {
                        // The count is read as a plain int, and zero or a negative value produces
                        // an empty list.
                        int count = buf.readInt();
                        List<WaypointData> list = new java.util.ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            // Java evaluates constructor arguments left to right, so the reads
                            // consume the name, x, y, z and dimension key in the order they were
                            // written.
                            list.add(new WaypointData(buf.readUtf(), buf.readInt(), buf.readInt(),
                                    buf.readInt(), buf.readUtf()));
                        }
                        // The trailing reads also rely on left-to-right evaluation, which takes
                        // max, then the boolean, then the current dimension string, matching the
                        // writer.
                        return new OpenWaypointListPacket(
                                list, buf.readInt(), buf.readBoolean(), buf.readUtf());
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenWaypointListPacket pkt, IPayloadContext ctx) {
        // A new ArrayList is built from the decoded waypoints, so the screen gets its own mutable
        // list separate from the record's list. The screen is opened on the main client thread via
        // enqueueWork.
        ctx.enqueueWork(() ->
                Minecraft.getInstance().setScreen(
                        new WaypointListScreen(
                                new ArrayList<>(pkt.waypoints()),
                                pkt.max(),
                                pkt.crossDimAllowed(),
                                pkt.currentDim())));
    }
}
