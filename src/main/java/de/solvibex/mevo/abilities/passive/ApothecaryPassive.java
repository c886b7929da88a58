package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.menu.ApothecaryBrewingManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Apothecary passive — lets the player brew with cauldrons.
 *
 * Right-clicking ANY cauldron opens the brewing menu and cancels the
 * vanilla interaction entirely, unless the player is suppressed.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ApothecaryPassive extends PassiveAbility {

    // ── Suppression set ───────────────────────────────────────────────────────
    // Players listed here have their right-click-cauldron interception disabled,
    // allowing normal vanilla cauldron interactions to pass through.

    private static final Set<UUID> SUPPRESSED = new HashSet<>();

    /**
     * This is a set, not a counter, so one unsuppress undoes any number of suppress calls. An
     * entry stays until unsuppress is called, whether or not the player still knows the passive.
     */
    public static void suppress(UUID playerId)   { SUPPRESSED.add(playerId); }
    public static void unsuppress(UUID playerId) { SUPPRESSED.remove(playerId); }
    public static boolean isSuppressed(UUID playerId) { return SUPPRESSED.contains(playerId); }

    // ── Construction ──────────────────────────────────────────────────────────

    public ApothecaryPassive(Set<String> allowedRaces) {
        // This id must match the string checked in onRightClickBlock, or the interceptor never
        // fires.
        super("apothecary_passive", allowedRaces);
    }

    // ── Lifecycle overrides ───────────────────────────────────────────────────

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // No per-tick effects.
    }

    // ── Cauldron interaction interceptor ──────────────────────────────────────

    /**
     * Open the brewing menu when the player right-clicks any cauldron directly,
     * cancelling the vanilla interaction.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Client-side events return here, so the cancel and the menu both happen only on the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Suppressed — allow normal cauldron interactions
        if (SUPPRESSED.contains(player.getUUID())) return;

        // Must know the passive
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Knowledge is read from the attachment data, not from this instance, so this id must
        // equal the one passed to super.
        if (!data.knowsAbility("apothecary_passive")) return;

        // Check whether the target block is a cauldron of any type
        BlockState state = player.level().getBlockState(event.getPos());
        // All four cauldron variants count, so water, lava and powder-snow cauldrons open the menu
        // too. Every other block keeps its vanilla behaviour.
        boolean isCauldron = state.is(Blocks.CAULDRON)
                || state.is(Blocks.WATER_CAULDRON)
                || state.is(Blocks.LAVA_CAULDRON)
                || state.is(Blocks.POWDER_SNOW_CAULDRON);
        if (!isCauldron) return;

        // Cancel the vanilla interaction — no fill, no dye, nothing from vanilla
        event.setCanceled(true);

        // Open the brewing menu
        ApothecaryBrewingManager.openFor(player);
    }

    // ── Logout ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    }

    // ── Passive removal cleanup ───────────────────────────────────────────────

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // Close any open brewing session
        ApothecaryBrewingManager.cleanup(player.getUUID());
    }
}
