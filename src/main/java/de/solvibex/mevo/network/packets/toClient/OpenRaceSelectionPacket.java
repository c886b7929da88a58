/*
 * Carries a list of three-string race entries from server to client and opens the race selection
 * screen with them. write and readRaces define a matching layout: an int count followed by three
 * UTF strings per entry. On arrival, the handler stores the list statically on the screen class
 * before constructing the screen.
 */
package de.solvibex.mevo.network.packets.toClient;

import de.solvibex.mevo.gui.RaceSelectionScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: Send available races to client and open the race selection screen.
 * Each race is encoded as a String[3].
 */
public record OpenRaceSelectionPacket(List<String[]> races) implements CustomPacketPayload {

    public static final Type<OpenRaceSelectionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mevo", "open_race_selection"));

    /**
     * Encoding goes through the write method and decoding through the buffer constructor, so those
     * two must keep the same field order.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenRaceSelectionPacket> STREAM_CODEC =
            CustomPacketPayload.codec(OpenRaceSelectionPacket::write, OpenRaceSelectionPacket::new);

    public OpenRaceSelectionPacket(FriendlyByteBuf buf) {
        this(readRaces(buf));
    }

    private static List<String[]> readRaces(FriendlyByteBuf buf) {
        // The count is a plain int, and a zero or negative value yields an empty list because the
        // loop never runs.
        int count = buf.readInt();
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Array initialiser elements are evaluated left to right, so slots 0, 1 and 2 receive
            // the strings in the order they were written.
            list.add(new String[]{buf.readUtf(), buf.readUtf(), buf.readUtf()});
        }
        return list;
    }

    public void write(FriendlyByteBuf buf) {
        // Every array must have at least three elements, because indices 0 to 2 are read
        // unchecked; any elements beyond index 2 are not sent.
        buf.writeInt(races.size());
        for (String[] race : races) {
            buf.writeUtf(race[0]);
            buf.writeUtf(race[1]);
            buf.writeUtf(race[2]);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenRaceSelectionPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The races are stored before the screen is constructed, so they are already in place
            // when the new screen exists.
            RaceSelectionScreen.setPendingRaces(packet.races);
            Minecraft.getInstance().setScreen(new RaceSelectionScreen());
        });
    }
}
