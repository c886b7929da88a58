/*
 * Turns one dye from the caster's inventory into a painting item. The slots are scanned in index
 * order for the first stack that matches one of the sixteen vanilla dyes. If none is found, the
 * caster gets a red action-bar notice and nothing changes. Otherwise one dye is removed, a
 * painting is added to the inventory or dropped when it does not fit, and a confirmation is shown.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Divine grey active: Create a painting from a dye in your inventory.
 */
public class CreatePaintingAbility extends SelectableAbility {

    public CreatePaintingAbility() {
        super("create_painting", 10.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Inventory inv = sp.getInventory();

        // Find a dye in inventory
        int dyeSlot = -1;
        // The scan stops at the lowest-index slot holding a dye, so only that one stack is shrunk.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && isDye(stack)) {
                dyeSlot = i;
                break;
            }
        }

        // Without a dye, the method returns before anything is consumed or given.
        if (dyeSlot < 0) {
            sp.displayClientMessage(
                    Component.literal("Requires a dye in your inventory.")
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }

        // Consume one dye
        inv.getItem(dyeSlot).shrink(1);

        // Give a painting
        ItemStack painting = new ItemStack(Items.PAINTING);
        // add returns false when the painting could not be stored, and it is then dropped so the
        // consumed dye still yields an item.
        if (!sp.getInventory().add(painting)) {
            sp.drop(painting, false);
        }

        sp.displayClientMessage(
                Component.literal("You create a painting.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                true);
    }

    /**
     * Matches by item identity against the sixteen vanilla dye items only, so any other item is
     * rejected.
     */
    private static boolean isDye(ItemStack stack) {
        return stack.getItem() == Items.WHITE_DYE
                || stack.getItem() == Items.ORANGE_DYE
                || stack.getItem() == Items.MAGENTA_DYE
                || stack.getItem() == Items.LIGHT_BLUE_DYE
                || stack.getItem() == Items.YELLOW_DYE
                || stack.getItem() == Items.LIME_DYE
                || stack.getItem() == Items.PINK_DYE
                || stack.getItem() == Items.GRAY_DYE
                || stack.getItem() == Items.LIGHT_GRAY_DYE
                || stack.getItem() == Items.CYAN_DYE
                || stack.getItem() == Items.PURPLE_DYE
                || stack.getItem() == Items.BLUE_DYE
                || stack.getItem() == Items.BROWN_DYE
                || stack.getItem() == Items.GREEN_DYE
                || stack.getItem() == Items.RED_DYE
                || stack.getItem() == Items.BLACK_DYE;
    }

    /**
     * The body is empty, so an NPC invocation has no effect.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot create paintings — canBeUsedByNPC = false
    }
}
