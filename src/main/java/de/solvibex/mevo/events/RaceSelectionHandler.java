package de.solvibex.mevo.events;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.packets.toClient.OpenRaceSelectionPacket;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Handles {@link PlayerEvent.PlayerLoggedInEvent} on the GAME bus — server side only.
 *
 * When a player joins without a race set yet, an {@link OpenRaceSelectionPacket}
 * is sent so the client can open the race-selection GUI automatically.
 * A 1-second delay is used to ensure the client world is fully loaded before the screen opens.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class RaceSelectionHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled, so the attachment data read below is the server's
        // copy.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (data.hasRace()) return; // already chose a race — nothing to do

        // Collect race data for selectable races
        List<String[]> raceData = new ArrayList<>();
        for (Race race : RaceRegistry.getAllRaces()) {
            // Only races whose point value is exactly 1 are offered; every other race is skipped.
            if (race.getPoint() != 1) continue;
            String raceId = race.getId();
            String name = race.getDisplayName().getString();
            int color = race.getColor();
            // "%08X" keeps all eight hex digits, including the alpha byte, so 0xFF4488FF becomes
            // "FF4488FF" and low values keep their leading zeros.
            String colorHex = String.format("%08X", color);
            // Each entry is positional (id, display name, colour hex), so the receiving side
            // depends on this order.
            raceData.add(new String[]{raceId, name, colorHex});
        }

        // With no qualifying race, no packet is sent and no selection screen opens.
        if (raceData.isEmpty()) return;

        // Delay ~1 second (20 ticks) to ensure client world and GUIs are fully initialized
        ServerScheduler.scheduleDelayed(20,
                () -> PacketDistributor.sendToPlayer(player, new OpenRaceSelectionPacket(raceData)),
                player.serverLevel());
    }
}
