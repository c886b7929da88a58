// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>(), true);
    final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

    /**
     * Minecraft wraps this and entrySet in unmodifiable views; here both are live views of the
     * backing map, so edits through them change this instance, even the shared EMPTY.
     */
    public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return enchantments.object2IntEntrySet(); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    public ItemEnchantments withTooltip(boolean show) { return new ItemEnchantments(enchantments, show); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments) && e.showInTooltip == showInTooltip; }

    @Override
    public int hashCode() { return enchantments.hashCode(); }

    @Override
    public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntOpenHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            enchantments.putAll(from.enchantments);
            showInTooltip = from.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Integer::max);
        }

        public void removeIf(Predicate<Holder<Enchantment>> filter) { enchantments.keySet().removeIf(filter); }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntOpenHashMap<>(enchantments), showInTooltip); }
    }
}
