/*
 * Defines an item that stacks to one and adds a gray translated description line to its tooltip.
 */
package de.solvibex.mevo.item.equipment;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A spell book: held in either hand, abilities cost 20% less mana (see AbilityEquipmentHelper). */
public class SpellBook extends Item {

    public SpellBook() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        // The text is looked up under this key in the language files, and Minecraft shows the raw
        // key when no entry exists.
        lines.add(Component.translatable("item.mevo.spell_book.description").withStyle(ChatFormatting.GRAY));
    }
}
