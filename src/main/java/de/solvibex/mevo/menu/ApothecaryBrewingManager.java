/*
 * Runs a block-less brewing stand for each player on the server. Each player has a five-slot
 * container and a data object, created on first request and kept until cleanup. On every server
 * tick, each player with both advances through tickBrewing. It refuels from blaze powder, counts
 * progress while a mix and fuel exist, and on the 400th tick turns each mixable slot into its
 * result in the player's inventory. openFor gives a brewing menu the same container and data, so
 * the menu reflects what the tick loop changes.
 */
package de.solvibex.mevo.menu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side tick handler for the Apothecary Brewing Stand.
 *
 * One SimpleContainer and one ApothecaryBrewingData instance is maintained per player,
 * keyed by the player UUID.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ApothecaryBrewingManager {

    // ── Slot indices ──────────────────────────────────────────────────────────
    public static final int SLOT_OUTPUT_0 = 0;
    public static final int SLOT_OUTPUT_1 = 1;
    public static final int SLOT_OUTPUT_2 = 2;
    /**
     * Indices follow the vanilla brewing stand layout that ApothecaryBrewingMenu inherits: three
     * potion slots, then ingredient, then fuel.
     */
    public static final int SLOT_INGREDIENT = 3;
    public static final int SLOT_FUEL = 4;

    // ── Per-player state ──────────────────────────────────────────────────────
    private static final Map<UUID, SimpleContainer> CONTAINERS = new HashMap<>();
    /**
     * Both maps fill only through getContainer and getBrewData, and a player is ticked only once
     * both entries exist.
     */
    private static final Map<UUID, ApothecaryBrewingData> BREW_DATA = new HashMap<>();
    /**
     * Holds brew progress only while a brew is running. The entry is removed on completion or
     * interruption, and its value is copied into the data's brew time for the menu.
     */
    private static final Map<UUID, Integer> BREW_TICKS = new HashMap<>();

    /**
     * A brew finishes on the 400th consecutive tick with a brewable mix and fuel present.
     */
    private static final int BREW_TOTAL_TICKS = 400;
    /**
     * One blaze powder adds 20 fuel and each finished brew costs 1, so one powder covers 20 brews.
     */
    private static final int FUEL_PER_POWDER = 20;
    /**
     * Checked against nextFloat() in [0,1), so roughly one brew in three keeps the ingredient.
     */
    private static final float REFUND_CHANCE = 0.33f;

    private static final Random RNG = new Random();

    /**
     * The first call also enrolls the player in onServerTick, which walks this map's keys.
     */
    public static SimpleContainer getContainer(UUID playerId) {
        return CONTAINERS.computeIfAbsent(playerId, k -> new SimpleContainer(5));
    }

    public static ApothecaryBrewingData getBrewData(UUID playerId) {
        return BREW_DATA.computeIfAbsent(playerId, k -> new ApothecaryBrewingData());
    }

    /**
     * Opens the Apothecary Brewing Stand menu for the given player server-side.
     * Sets the fuel amount to one blaze powder's worth before opening.
     */
    public static void openFor(ServerPlayer player) {
        SimpleContainer container = getContainer(player.getUUID());
        ApothecaryBrewingData data = getBrewData(player.getUUID());
        // Overwrites whatever fuel remains with 20 on every opening, rather than adding to it.
        data.setFuelAmount(FUEL_PER_POWDER);

        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.brewing");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                // Each opening builds a new menu over the same persistent container and data, so
                // items and progress carry over between openings.
                return new ApothecaryBrewingMenu(id, inv, container, data);
            }
        });
    }

    // ── Brewing tick ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Iterates over a snapshot of the keys, so changes to CONTAINERS during the loop cannot
        // disturb the iteration. Brewing keeps ticking whether or not the menu is open.
        for (UUID playerId : new HashSet<>(CONTAINERS.keySet())) {
            SimpleContainer container = CONTAINERS.get(playerId);
            ApothecaryBrewingData data = BREW_DATA.get(playerId);
            if (container == null || data == null) continue;
            tickBrewing(playerId, container, data, event.getServer());
        }
    }

    private static void tickBrewing(UUID playerId, SimpleContainer container,
                                    ApothecaryBrewingData data, MinecraftServer server) {
        ItemStack ingredient = container.getItem(SLOT_INGREDIENT);
        // Checked before refuelling, and the same ingredient stack is later shrunk in place by
        // completeBrew.
        boolean hasInput = hasBrewableOutput(container, ingredient, server);

        // Consume fuel (blaze powder)
        if (data.getFuelAmount() <= 0) {
            ItemStack fuel = container.getItem(SLOT_FUEL);
            if (fuel.is(Items.BLAZE_POWDER)) {
                fuel.shrink(1);
                data.setFuelAmount(data.getFuelAmount() + FUEL_PER_POWDER);
                container.setChanged();
            }
        }

        if (hasInput && data.getFuelAmount() > 0) {
            int ticks = BREW_TICKS.getOrDefault(playerId, 0) + 1;
            // Counting starts from 0, so the 400th qualifying tick completes the brew. The counter
            // entry is removed and the shown brew time is reset before the results are handed out.
            if (ticks >= BREW_TOTAL_TICKS) {
                BREW_TICKS.remove(playerId);
                data.setBrewTime(0);
                data.setFuelAmount(data.getFuelAmount() - 1);
                completeBrew(playerId, container, ingredient, server);
                container.setChanged();
            } else {
                BREW_TICKS.put(playerId, ticks);
                data.setBrewTime(ticks);
            }
        } else if (BREW_TICKS.containsKey(playerId)) {
            BREW_TICKS.remove(playerId);
            data.setBrewTime(0);
        }
    }

    private static void completeBrew(UUID playerId, SimpleContainer container,
                                     ItemStack ingredient, MinecraftServer server) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);

        // Each of the three potion slots is mixed on its own. A non-empty result is given to the
        // player, and the slot is cleared.
        for (int i = SLOT_OUTPUT_0; i <= SLOT_OUTPUT_2; i++) {
            ItemStack input = container.getItem(i);
            if (input.isEmpty()) continue;
            ItemStack result = getBrewResult(input, ingredient, server);
            if (!result.isEmpty()) {
                if (player != null) {
                    // Inventory.add returns false when the result does not fit, and then the copy
                    // is dropped at the player instead.
                    if (!player.getInventory().add(result.copy())) {
                        player.drop(result.copy(), false);
                    }
                }
                container.setItem(i, ItemStack.EMPTY);
            }
        }

        // The ingredient is spent unless the roll lands below 0.33. A roll of 0.2 keeps it, and a
        // roll of 0.5 removes one.
        if (!ingredient.isEmpty() && !(RNG.nextFloat() < REFUND_CHANCE)) {
            ingredient.shrink(1);
            // An emptied stack is replaced with ItemStack.EMPTY so the slot holds the shared empty
            // stack.
            if (ingredient.isEmpty()) {
                container.setItem(SLOT_INGREDIENT, ItemStack.EMPTY);
            }
        }
    }

    // ── Recipe helpers ────────────────────────────────────────────────────────

    private static boolean hasBrewableOutput(SimpleContainer container,
                                             ItemStack ingredient,
                                             MinecraftServer server) {
        // True only when an ingredient is present and at least one potion slot has a known mix
        // with it.
        if (ingredient.isEmpty()) return false;
        PotionBrewing brewing = server.potionBrewing();
        for (int i = SLOT_OUTPUT_0; i <= SLOT_OUTPUT_2; i++) {
            ItemStack input = container.getItem(i);
            if (!input.isEmpty() && brewing.hasMix(input, ingredient)) return true;
        }
        return false;
    }

    private static ItemStack getBrewResult(ItemStack input, ItemStack ingredient,
                                           MinecraftServer server) {
        return server.potionBrewing().mix(ingredient, input);
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    public static void cleanup(UUID playerId) {
        // Ticking for a player stops only after this removes their entries, and the container and
        // its contents are dropped from the manager along with them.
        CONTAINERS.remove(playerId);
        BREW_DATA.remove(playerId);
        BREW_TICKS.remove(playerId);
    }
}
