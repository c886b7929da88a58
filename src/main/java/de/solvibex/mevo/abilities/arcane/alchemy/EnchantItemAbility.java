/*
 * Moves enchantments onto and off the item in the main hand, paying or refunding experience
 * levels. castSubAbility sends index 0 to castAdd and 1 to castRemove, and ignores other indexes
 * and non-server players. castAdd takes enchantments from the off-hand enchanted book and caps the
 * item at three enchantments. It writes the merged set back to the item before taking the levels
 * and shrinking the book. castRemove drops the single highest-level enchantment and grants that
 * level as experience. Each path checks its preconditions first and returns with a red action-bar
 * message before changing anything.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Transfers enchantments between items.
 *
 * Add Enchant: hold target item (main hand) + Enchanted Book (off hand).
 *   - At most 3 enchantments max on the item.
 *   - Cost: halve each enchantment level in the book (minimum 1), rounded down per
 *     enchantment, paid in EXP levels.
 *   - Consumes the book on success.
 *
 * Remove Enchant: hold target item (main hand).
 *   - Finds the highest-level enchantment on the item.
 *   - EXP levels gained = level of that enchantment.
 *   - Enchantment is removed from the item.
 */
public class EnchantItemAbility extends SelectableAbility {

    public EnchantItemAbility() {
        super("enchant_item", 5f, 0, Set.of());
        // NPCs are excluded, which matches the empty executeAsNPC below.
        canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
            "mevo.ability.enchant_item.add",
            "mevo.ability.enchant_item.remove"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        switch (subIndex) {
            case 0 -> castAdd(sp);
            case 1 -> castRemove(sp);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* not implemented for NPC */ }

    // ── Add enchant ───────────────────────────────────────────────────────────

    private static void castAdd(ServerPlayer player) {
        ItemStack item = player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack book = player.getItemInHand(InteractionHand.OFF_HAND);

        // Refuses an empty hand and also an enchanted book as the target, so the book can only
        // come from the off hand.
        if (item.isEmpty() || item.is(Items.ENCHANTED_BOOK)) {
            player.displayClientMessage(Component.literal("Hold an item to enchant in your main hand.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!book.is(Items.ENCHANTED_BOOK)) {
            player.displayClientMessage(Component.literal("Hold an enchantment book in your off hand.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Check current enchantment count
        ItemEnchantments currentEnchants = EnchantmentHelper.getEnchantmentsForCrafting(item);
        // With three or more existing enchantments there is no free slot, so nothing is charged or
        // consumed.
        if (currentEnchants.size() >= 3) {
            player.displayClientMessage(Component.literal("Item already has 3 enchantments (max).")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        ItemEnchantments bookEnchants = book.getOrDefault(
            net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS,
            ItemEnchantments.EMPTY);
        if (bookEnchants.isEmpty()) {
            player.displayClientMessage(Component.literal("The book has no enchantments.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Calculate total EXP cost: max(1, level/2) per enchantment
        int totalCost = 0;
        // Only as many book entries as there are free slots are priced. Example: an item with one
        // enchantment has two slots, so a book with levels 5, 3 and 1 costs 2 + 1 = 3 levels and
        // its third entry is skipped. A level 1 entry on its own still costs 1 through the
        // minimum.
        int slots = 3 - currentEnchants.size();
        for (var entry : bookEnchants.entrySet()) {
            if (slots-- <= 0) break;
            int lvl = entry.getIntValue();
            totalCost += Math.max(1, lvl / 2);
        }

        if (player.experienceLevel < totalCost) {
            player.displayClientMessage(Component.literal("Not enough EXP. Need " + totalCost + " level(s).")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Apply enchantments (only up to the 3-enchant limit)
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(currentEnchants);
        int applied = 0;
        // Walks the same entries in the same order as the cost loop and stops at the same count,
        // so the levels charged match the enchantments written. A book entry the item already has
        // replaces that enchantment's level.
        for (var entry : bookEnchants.entrySet()) {
            if (currentEnchants.size() + applied >= 3) break;
            mutable.set(entry.getKey(), entry.getIntValue());
            applied++;
        }
        // Writing the component back is what changes the stack; the mutable copy alone does not
        // touch the item.
        item.set(net.minecraft.core.component.DataComponents.ENCHANTMENTS, mutable.toImmutable());

        // Levels are taken and the book shrinks only after the write. The whole book is used up
        // even when the slot limit left some of its entries unapplied.
        player.giveExperienceLevels(-totalCost);
        book.shrink(1);

        player.displayClientMessage(Component.literal("Enchanted! (" + applied + " applied, cost "
            + totalCost + " level(s))").withStyle(ChatFormatting.AQUA), true);
    }

    // ── Remove enchant ────────────────────────────────────────────────────────

    private static void castRemove(ServerPlayer player) {
        ItemStack item = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (item.isEmpty()) {
            player.displayClientMessage(Component.literal("Hold an item in your main hand.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The same lookup serves both normal items and enchanted books; the result is written back
        // below to the component that matches the item type.
        ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(item);
        if (enchants.isEmpty()) {
            player.displayClientMessage(Component.literal("This item has no enchantments.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Find the highest-level enchantment
        var highest = enchants.entrySet().stream()
            .max(Comparator.comparingInt(e -> e.getValue()))
            .orElse(null);
        if (highest == null) return;

        // The refund equals the removed level, e.g. an enchantment at level 5 gives 5 levels.
        int expGain = highest.getValue();

        // Remove it: setting the level to 0 drops the enchantment
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchants);
        mutable.set(highest.getKey(), 0);
        // The component is chosen by item type, so a book's stored enchantments are replaced
        // instead of the book gaining applied enchantments.
        item.set(item.is(Items.ENCHANTED_BOOK)
            ? net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS
            : net.minecraft.core.component.DataComponents.ENCHANTMENTS, mutable.toImmutable());

        // Experience is granted only after the item is updated, and removal costs nothing.
        player.giveExperienceLevels(expGain);

        player.displayClientMessage(Component.literal(
            "Enchantment removed. Gained " + expGain + " level(s).")
            .withStyle(ChatFormatting.AQUA), true);
    }
}
