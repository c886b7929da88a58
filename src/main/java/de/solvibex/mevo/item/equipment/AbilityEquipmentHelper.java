/*
 * Computes mana-cost and damage multipliers for a player from what is held in the main and off
 * hand only. A spell book in either hand lowers mana cost by 0.2, and the better of any two held
 * staffs or wands adds its own bonuses. Both results start at 1.0 and are neither clamped nor
 * rounded.
 */
package de.solvibex.mevo.item.equipment;

import de.solvibex.mevo.item.equipment.staffs.MagicStaff;
import de.solvibex.mevo.item.equipment.wands.MagicWand;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class AbilityEquipmentHelper {

    public static float getManaCostMultiplier(Player player) {
        float multiplier = 1.0f;
        // Example: spell book in the off hand and a staff with mana cost bonus 0.1 in the main
        // hand gives 1.0 - 0.2 + 0.1 = 0.9.
        if (hasItem(player, SpellBook.class)) multiplier -= 0.2f;
        MagicStaff staff = getBestStaff(player);
        if (staff != null) multiplier += staff.getManaCostBonus();
        return multiplier;
    }

    public static float getDamageMultiplier(Player player) {
        // Example: a wand with damage bonus 0.3 in one hand and a staff with 0.2 in the other
        // gives 1.0 + 0.3 + 0.2 = 1.5.
        float multiplier = 1.0f;
        MagicWand wand = getBestWand(player);
        if (wand != null) multiplier += wand.getDamageBonus();
        MagicStaff staff = getBestStaff(player);
        if (staff != null) multiplier += staff.getDamageBonus();
        return multiplier;
    }

    private static boolean hasItem(Player player, Class<? extends net.minecraft.world.item.Item> type) {
        return type.isInstance(player.getItemInHand(InteractionHand.MAIN_HAND).getItem())
                || type.isInstance(player.getItemInHand(InteractionHand.OFF_HAND).getItem());
    }

    private static MagicStaff getBestStaff(Player player) {
        MagicStaff main = cast(player.getItemInHand(InteractionHand.MAIN_HAND), MagicStaff.class);
        MagicStaff off  = cast(player.getItemInHand(InteractionHand.OFF_HAND),  MagicStaff.class);
        if (main == null) return off;
        if (off  == null) return main;
        // The staff is chosen by damage bonus even when the caller wants its mana cost bonus; on a
        // tie the main hand wins.
        return main.getDamageBonus() >= off.getDamageBonus() ? main : off;
    }

    private static MagicWand getBestWand(Player player) {
        MagicWand main = cast(player.getItemInHand(InteractionHand.MAIN_HAND), MagicWand.class);
        MagicWand off  = cast(player.getItemInHand(InteractionHand.OFF_HAND),  MagicWand.class);
        if (main == null) return off;
        if (off  == null) return main;
        return main.getDamageBonus() >= off.getDamageBonus() ? main : off;
    }

    @SuppressWarnings("unchecked")
    private static <T extends net.minecraft.world.item.Item> T cast(net.minecraft.world.item.ItemStack stack, Class<T> type) {
        net.minecraft.world.item.Item item = stack.getItem();
        // The isInstance check means the unchecked cast succeeds whenever it runs; other items
        // give null.
        return type.isInstance(item) ? (T) item : null;
    }
}
