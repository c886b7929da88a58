/*
 * Requires the player to carry at least a set number of a given item, counted across the
 * inventory's main item list each time it is asked. The item id string is resolved through the
 * built-in item registry on every call. Progress is shown in the description only, so the counter
 * methods report no key and -1.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemRequirement implements EvolutionRequirement {

    private final String itemId;
    private final int requiredCount;

    public ItemRequirement(String itemId, int requiredCount) {
        this.itemId = itemId;
        this.requiredCount = requiredCount;
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        Item item = resolveItem();
        // An id that does not resolve counts as unmet.
        if (item == null) return false;
        return countInInventory(player, item) >= requiredCount;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        Item item = resolveItem();
        // When the item cannot be resolved the count shown is 0.
        int current = item != null ? countInInventory(player, item) : 0;
        return Component.translatable("mevo.evo_req.item",
                Math.min(current, requiredCount),
                requiredCount,
                Component.translatable(item != null ? item.getDescriptionId() : itemId)
        );
    }


    @Override
    public String getProgressKey() { return null; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) { return -1; }

    @Override
    public int getTargetProgress() { return -1; }

    private Item resolveItem() {
        ResourceLocation loc = ResourceLocation.tryParse(itemId);
        if (loc == null) return null;
        return BuiltInRegistries.ITEM.get(loc);
    }

    private int countInInventory(ServerPlayer player, Item item) {
        int count = 0;
        // Only the main item list is scanned, so armour and offhand stacks do not count; stacks in
        // several slots are summed.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public String getItemId() { return itemId; }
    public int getRequiredCount() { return requiredCount; }
}
