/*
 * Met while the player's main hand holds any one of the listed items, compared by registry id
 * string. The check is live each time it is asked and keeps no progress. When unmet, the
 * description lists the accepted items by their display names.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MainHandRequirement implements EvolutionRequirement {

    private final List<String> itemIds;

    public MainHandRequirement(String... itemIds) {
        // Arrays.asList wraps the varargs array; an empty list makes the requirement impossible to
        // meet.
        this.itemIds = Arrays.asList(itemIds);
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        ItemStack held = player.getMainHandItem();
        // An empty hand fails before any registry lookup.
        if (held.isEmpty()) return false;

        String heldId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        // Matching is exact on the full id text, namespace included, so "minecraft:diamond_sword"
        // will not match "diamond_sword".
        return itemIds.contains(heldId);
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        boolean satisfied = isSatisfied(player, data);
        if (satisfied) {
            return Component.literal("✔ Holding required item");
        }

        String names = itemIds.stream()
                .map(id -> {
                    ResourceLocation loc = ResourceLocation.tryParse(id);
                    // An id that cannot be parsed is shown as given.
                    if (loc == null) return id;
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    return item.getDescription().getString();
                })
                .reduce((a, b) -> a + " / " + b)
                .orElse("?");
        return Component.literal("Hold in main hand: " + names);
    }

    @Override
    public String getProgressKey() { return null; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) { return -1; }

    @Override
    public int getTargetProgress() { return -1; }
}
