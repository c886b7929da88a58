/*
 * Runs the server-side upkeep for each player with a race after every player tick: mana
 * regeneration first, then mana drain and ticking for active toggle abilities, then passive
 * ability ticks. The two mana steps each report whether the player's data changed, and one client
 * sync is sent if either did. Passive ticks run after that sync, so changes they make are not
 * covered by it.
 */
package de.solvibex.mevo.abilities;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.ToggleStateComponent;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.HashSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PassiveAbilityHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side players and non-server levels are skipped, so all work below happens on the
        // server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.hasRace()) return;

        // Both tick methods always run; their results are OR-ed so that one sync covers both.
        boolean dataChanged = false;

        // ── Mana Regen ──────────────────────────────────────────────────────
        dataChanged |= tickManaRegen(player, data, level);

        // ── Toggle ability ticks ─────────────────────────────────────────────
        dataChanged |= tickToggleAbilities(player, data, level);

        if (dataChanged) {
            PacketHandler.syncPlayerData(player);
        }

        // ── Passive Abilities ────────────────────────────────────────────────
        AbilityHandler.getAllAbilities().forEach(ability -> {
            // Walks every registered ability each tick and runs only the passive ones this player
            // knows.
            if (ability instanceof PassiveAbility passive && data.knowsAbility(passive.getId())) {
                passive.onPassiveTick(player, level);
            }
        });
    }

    private static boolean tickManaRegen(ServerPlayer player, PlayerMevoData data, ServerLevel level) {
        // At full mana nothing happens, not even the race lookup.
        if (data.getCurrentMana() >= data.getMaxMana()) return false;
        Race race = resolveRace(data.getRaceId());
        if (race == null) return false;
        // Regen fires only on level game ticks divisible by the race's interval. For example,
        // interval 20 and amount 2 gives 2 mana every 20 ticks.
        if (level.getGameTime() % race.getManaRegenTickInterval() != 0) return false;
        int before = data.getCurrentMana();
        data.regenMana(race.getManaRegenAmount());
        // Before and after values are compared, so a regen that leaves mana unchanged does not
        // trigger a sync.
        return data.getCurrentMana() != before;
    }

    private static boolean tickToggleAbilities(ServerPlayer player, PlayerMevoData data, ServerLevel level) {
        ToggleStateComponent toggleState = player.getData(AttachmentRegistry.TOGGLE_STATE.get());
        boolean dataChanged = false;
        // Iterates a copy so the loop is not disturbed if forceDisable or onTick changes the
        // active toggle set.
        for (String abilityId : new HashSet<>(toggleState.getActiveToggles())) {
            Ability ability = AbilityHandler.getAbility(abilityId).orElse(null);
            // Ids with no registered ToggleAbility are skipped but stay in the active set.
            if (!(ability instanceof ToggleAbility toggle)) continue;
            if (toggle.getManaPerTick() > 0) {
                // When mana runs short the toggle is force-disabled and its onTick is skipped for
                // this tick. Toggles with zero cost tick without touching mana and do not mark
                // data as changed.
                boolean hasEnough = data.consumeMana(toggle.getManaPerTick());
                if (!hasEnough) {
                    toggle.forceDisable(player, level);
                    dataChanged = true;
                    continue;
                }
                dataChanged = true;
            }
            toggle.onTick(player, level);
        }
        return dataChanged;
    }

    private static Race resolveRace(String raceId) {
        // "mevo:none" is treated the same as a missing race id.
        if (raceId == null || raceId.equals("mevo:none")) return null;
        return RaceRegistry.getRace(raceId).orElse(null);
    }
}
