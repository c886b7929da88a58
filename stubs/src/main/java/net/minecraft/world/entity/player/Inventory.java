// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// slots 0-35 main (0-8 hotbar), 36-39 armor (feet..head), 40 offhand
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    // moves as much of the stack as fits (merging first, then free slots); shrinks the given stack
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        if (slot >= 0) {
            ItemStack there = getItem(slot);
            if (there.isEmpty()) {
                setItem(slot, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                moveInto(there, stack);
            }
            return stack.getCount() < before;
        }
        // Unlike Minecraft, the offhand is not tried for merging, and a creative player does not
        // swallow a stack that does not fit.
        ItemStack held = getSelected();
        if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) moveInto(held, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) moveInto(s, stack);
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (!items.get(i).isEmpty()) continue;
            int move = Math.min(stack.getCount(), getMaxStackSize(stack));
            items.set(i, stack.copyWithCount(move));
            stack.shrink(move);
        }
        return stack.getCount() < before;
    }

    private void moveInto(ItemStack target, ItemStack source) {
        int move = Math.min(source.getCount(), getMaxStackSize(target) - target.getCount());
        if (move <= 0) return;
        target.grow(move);
        source.shrink(move);
    }

    private NonNullList<ItemStack> compartment(int[] index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index[0] < list.size()) return list;
            index[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        return list == null ? ItemStack.EMPTY : list.get(i[0]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartment(i);
        if (list != null) list.set(i[0], stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack part = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return part;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
    }

    /**
     * Does nothing here, while Minecraft's inventory counts each change.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return player.isAlive(); }
    @Override public void clearContent() { for (NonNullList<ItemStack> list : compartments) list.clear(); }
}
