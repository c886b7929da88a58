// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Slots 0-2 bottles, 3 ingredient, 4 fuel, then the player's 27 + 9 inventory slots.
public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int containerId, Inventory playerInventory, Container brewingStand, ContainerData data) {
        super(MenuType.BREWING_STAND, containerId);
        this.brewingStand = brewingStand;
        this.brewingStandData = data;
        // Plain slots accept any item in this stub, unlike Minecraft's brewing stand, whose
        // bottle, ingredient and fuel slots only take fitting items.
        addSlot(new Slot(brewingStand, 0, 56, 51));
        addSlot(new Slot(brewingStand, 1, 79, 58));
        addSlot(new Slot(brewingStand, 2, 102, 51));
        addSlot(new Slot(brewingStand, 3, 79, 17));
        addSlot(new Slot(brewingStand, 4, 17, 17));
        addDataSlots(data);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) { return brewingStand.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < 5) moved = moveItemStackTo(stack, 5, 41, true);
        else if (stack.is(Items.BLAZE_POWDER)) moved = moveItemStackTo(stack, 4, 5, false) || moveItemStackTo(stack, 3, 4, false);
        else if (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)) moved = moveItemStackTo(stack, 0, 3, false);
        else moved = moveItemStackTo(stack, 3, 4, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return original;
    }

    public int getFuel() { return brewingStandData.get(1); }

    public int getBrewingTicks() { return brewingStandData.get(0); }
}
