/*
 * Handles race upkeep and evolution for server players. On login and respawn it reapplies race
 * attributes and shape, then syncs the player data. Respawn also rejoins the monster team for
 * players with neutral_aura_passive. Kills credited to a player add per-type and total counters to
 * PlayerMevoData, and then evolution is checked. Evolution is also checked on each advancement and
 * every 40 ticks. Every path except the armor tick stops early for players without a race.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.divine.white.SummonArmorAbility;
import de.solvibex.mevo.abilities.passive.MonsterCreaturePassive;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.race.EvolutionManager;
import de.solvibex.mevo.race.RaceRegistry;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MevoEventHandler {

    // ── Apply race attributes & shape on login ────────────────────────
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (data.hasRace()) {
            // If the stored race id is not registered, attributes are skipped, but the shape and
            // sync still run.
            RaceRegistry.getRace(data.getRaceId())
                    .ifPresent(race -> EvolutionManager.applyRaceAttributes(player, race));
            RaceShapeManager.applyShapeForRace(player);
            PacketHandler.syncPlayerData(player);
        }
    }

    // ── Re-apply race attributes and shape on respawn ─────────────────
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.hasRace()) return;
        RaceRegistry.getRace(data.getRaceId())
                .ifPresent(race -> EvolutionManager.applyRaceAttributes(player, race));
        RaceShapeManager.applyShapeForRace(player);
        // Re-add neutral-aura player to the monster creature team on respawn
        if (data.knowsAbility("neutral_aura_passive")) {
            MonsterCreaturePassive.getOrCreateTeam(player);
            // Team membership is keyed by the player's scoreboard name, which stays the same
            // across respawns.
            player.getServer().getScoreboard().addPlayerToTeam(
                    player.getScoreboardName(), MonsterCreaturePassive.getOrCreateTeam(player));
        }
        PacketHandler.syncPlayerData(player);
    }

    // ── Track mob kills for evolution ─────────────────────────────────
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        // Only kill credit held by a server player counts, so deaths with no player credit are
        // ignored.
        if (!(dying.getKillCredit() instanceof ServerPlayer killer)) return;

        PlayerMevoData data = killer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.hasRace()) return;

        // Track by entity type
        String entityTypeId = dying.getType().builtInRegistryHolder().key().location().toString();
        data.incrementEvoProgress("kills:" + entityTypeId);
        data.incrementEvoProgress("kills:any");

        // Checking right after counting lets the kill that meets a threshold trigger evolution at
        // once.
        EvolutionManager.checkEvolution(killer);
    }

    // ── Track advancements for evolution ──────────────────────────────
    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.hasRace()) return;
        EvolutionManager.checkEvolution(player);
    }

    // ── Periodic evolution check — every 2 seconds ───────────────────
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel sl)) return;

        // Tick summoned armor for the player's level
        SummonArmorAbility.tick(sl);

        // A 40-tick interval is 2 seconds. Since it follows the world clock, all players in a
        // level are checked on the same tick.
        if (player.level().getGameTime() % 40 != 0) return;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.hasRace()) return;
        EvolutionManager.checkEvolution(player);
    }
}
