package de.solvibex.mevo.party;

import de.solvibex.mevo.attachments.AttachmentRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Behandelt Party-bezogene Events auf dem NeoForge Game-Bus:
 *
 *  - LivingIncomingDamageEvent  → schuetzt Party-Mitglieder vor gegenseitigem Schaden
 *  - ServerTickEvent.Post       → Health-Sync alle 10 Ticks (0.5 s)
 *  - PlayerEvent.PlayerLoggedInEvent → synchronisiert die Party des beigetretenen Spielers
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PartyEventHandler {

    private static int tickCounter = 0;

    // ------------------------------------------------------------------ //
    //  Friendly Fire blockieren
    // ------------------------------------------------------------------ //

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity l ? l : null;
        if (!(attacker instanceof ServerPlayer attackerPlayer)) return;

        // Teammitglieder duerfen sich nicht gegenseitig verletzen
        if (PartyManager.arePartyMembers(victim.getUUID(), attackerPlayer.getUUID())) {
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------------ //
    //  Health-Sync (alle 10 Ticks)
    // ------------------------------------------------------------------ //

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        if (tickCounter % 10 != 0) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        PartyManager.tickHealthSync(server);
    }

    // ------------------------------------------------------------------ //
    //  Spieler loggt ein → aktuelle Party-Daten synchronisieren
    // ------------------------------------------------------------------ //

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Sync der ganzen Party, damit auch der beigetretene Spieler die Infos erhaelt
        PartyData data = player.getData(AttachmentRegistry.PARTY_DATA.get());
        if (!data.isInParty()) return;
        // Offline gekickt: keine Party fuehrt den Spieler mehr
        if (!PartyManager.arePartyMembers(player.getUUID(), player.getUUID())) { data.clear(); return; }
        PartyManager.syncAll(data.getPartyId(), player.getServer());
    }
}
