/*
 * Keeps each client's list of concealment zones matched to the dimension the player is in. Login,
 * respawn and dimension change each resend that dimension's zones to the one player concerned.
 * broadcastZoneUpdate sends the current list to every player in a given level and is meant for
 * when that level's zones change.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.concealment.ConcealmentZone;
import de.solvibex.mevo.concealment.ConcealmentZoneManager;
import de.solvibex.mevo.network.packets.toClient.SyncConcealmentZonesPacket;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ConcealmentEventHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncZonesToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncZonesToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // By this event player.level() is the new dimension, so the new dimension's zones replace
        // the old ones on the client.
        if (event.getEntity() instanceof ServerPlayer player) {
            syncZonesToPlayer(player);
        }
    }

    /** Sends concealment zones for the player's current dimension. */
    public static void syncZonesToPlayer(ServerPlayer player) {
        // If the player's level is not a ServerLevel, nothing is sent.
        if (player.level() instanceof ServerLevel level) {
            List<ConcealmentZone> zones =
                    ConcealmentZoneManager.getZonesInDimension(level.dimension());
            PacketDistributor.sendToPlayer(player, SyncConcealmentZonesPacket.from(zones));
        }
    }

    /**
     * Broadcast an updated zone list to ALL players in a dimension.
     */
    public static void broadcastZoneUpdate(ServerLevel level) {
        List<ConcealmentZone> zones =
                ConcealmentZoneManager.getZonesInDimension(level.dimension());
        // The packet is built once, and the same instance goes to every player in the level.
        SyncConcealmentZonesPacket packet = SyncConcealmentZonesPacket.from(zones);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }
}
