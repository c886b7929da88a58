package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Sub-ability 0 — Alter:    transmutes the held item into the next item in the chain.
 * Sub-ability 1 — ChangeMode: cycles the current transmute mode.
 * Modes: Coal → Iron → Redstone → Gold → Coal (chain order used by ChangeMode).
 * The Alter transmutation chain: Coal→Iron→Redstone→Gold→Coal.
 * Alter also sets the mode to the mode of the resulting item.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class TransmuteAbility extends SelectableAbility {

    public enum Mode { COAL, IRON, REDSTONE, GOLD }

    /**
     * Cycling order for ChangeMode. A Mode left out here makes indexOf return -1, so cycling from
     * it lands on the first entry.
     */
    private static final List<Mode> CHAIN = List.of(Mode.COAL, Mode.IRON, Mode.REDSTONE, Mode.GOLD);

    private static final Map<Item, Mode> ITEM_TO_MODE = Map.of(
        Items.COAL,        Mode.COAL,
        Items.IRON_INGOT,  Mode.IRON,
        Items.REDSTONE,    Mode.REDSTONE,
        Items.GOLD_INGOT,  Mode.GOLD
    );

    /**
     * Every value must also be a key of ITEM_TO_MODE. castAlter passes the looked-up mode to
     * modeName, whose switch throws on null.
     */
    private static final Map<Item, Item> NEXT_ITEM = Map.of(
        Items.COAL,        Items.IRON_INGOT,
        Items.IRON_INGOT,  Items.REDSTONE,
        Items.REDSTONE,    Items.GOLD_INGOT,
        Items.GOLD_INGOT,  Items.COAL
    );

    /**
     * A player with no entry counts as COAL. Entries are dropped on logout.
     */
    private static final Map<UUID, Mode> PLAYER_MODES = new HashMap<>();

    public TransmuteAbility() {
        super("transmute", 1.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
            "mevo.ability.transmute.alter",
            "mevo.ability.transmute.mode"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subAbilityIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Indices other than 0 and 1 do nothing.
        switch (subAbilityIndex) {
            case 0 -> castAlter(sp);
            case 1 -> castMode(sp);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot use this ability
    }

    // -------------------------------------------------------------------------
    // Sub-ability 0 — Alter: transmute the held item to the next in the chain
    // -------------------------------------------------------------------------

    private static void castAlter(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.displayClientMessage(
                Component.literal("Hold a transmutable item.").withStyle(ChatFormatting.RED), true);
            return;
        }

        Item currentItem = held.getItem();
        Item nextItem = NEXT_ITEM.get(currentItem);
        if (nextItem == null) {
            player.displayClientMessage(
                Component.literal("This item cannot be transmuted.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Exactly one item is consumed: a stack of 5 coal becomes 4 coal plus 1 iron ingot.
        held.shrink(1);
        ItemStack result = new ItemStack(nextItem, 1);
        // When the inventory has no room, the result is dropped in the world rather than lost.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }

        // If the result is itself a mode item, auto-switch mode to it
        Mode newMode = ITEM_TO_MODE.get(nextItem);
        if (newMode != null) {
            PLAYER_MODES.put(player.getUUID(), newMode);
        }

        player.displayClientMessage(
            Component.literal("Transmuted → "
                + nextItem.getDescription().getString()
                + " [" + modeName(newMode) + " Mode]")
            .withStyle(ChatFormatting.GOLD), true);
    }

    // -------------------------------------------------------------------------
    // Sub-ability 1 — ChangeMode: hold a mode item → jump directly to that mode;
    //                             hold anything else → cycle to next mode.
    // -------------------------------------------------------------------------

    private static void castMode(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        Mode newMode;

        // A held mode item jumps straight to its mode. Anything else, including an empty hand,
        // cycles.
        if (!held.isEmpty() && ITEM_TO_MODE.containsKey(held.getItem())) {
            newMode = ITEM_TO_MODE.get(held.getItem());
        } else {
            Mode current = PLAYER_MODES.getOrDefault(player.getUUID(), Mode.COAL);
            // Wraps around: GOLD (index 3) gives (3 + 1) % 4 = 0, which is COAL. A player with no
            // mode yet goes from COAL to IRON.
            int next = (CHAIN.indexOf(current) + 1) % CHAIN.size();
            newMode = CHAIN.get(next);
        }

        PLAYER_MODES.put(player.getUUID(), newMode);
        player.displayClientMessage(
            Component.literal("Mode: " + modeName(newMode)).withStyle(ChatFormatting.GOLD), true);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /** Returns the current transmute mode for the player (defaults to COAL if not yet set). */
    public static Mode getMode(UUID playerId) {
        return PLAYER_MODES.getOrDefault(playerId, Mode.COAL);
    }

    private static String modeName(Mode m) {
        // There is no default branch, so adding a Mode without a case here fails to compile.
        return switch (m) {
            case COAL     -> "Coal";
            case IRON     -> "Iron";
            case REDSTONE -> "Redstone";
            case GOLD     -> "Gold";
        };
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A returning player starts again at COAL.
        PLAYER_MODES.remove(event.getEntity().getUUID());
    }
}
