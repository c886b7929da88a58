// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of(), List.of());
    private final List<Item> containers;
    private final List<Mix<Item>> containerMixes;
    private final List<Mix<Holder<Potion>>> potionMixes;

    /**
     * Minecraft's Mix matches by Ingredient, which can accept several items; here the ingredient
     * is one Item compared by identity.
     */
    record Mix<T>(T from, Item ingredient, T to) {
    }

    PotionBrewing(List<Item> containers, List<Mix<Item>> containerMixes, List<Mix<Holder<Potion>>> potionMixes) {
        this.containers = containers;
        this.containerMixes = containerMixes;
        this.potionMixes = potionMixes;
    }

    // The vanilla recipes (base variants only).
    public static PotionBrewing bootstrap() {
        // Base-effect mixes are missing too: vanilla also turns healing or poison with fermented
        // spider eye into harming, leaping with it into slowness, and water with several other
        // ingredients into mundane.
        return new PotionBrewing(List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION),
                List.of(new Mix<>(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION),
                        new Mix<>(Items.SPLASH_POTION, Items.DRAGON_BREATH, Items.LINGERING_POTION)),
                List.of(new Mix<>(Potions.WATER, Items.GLOWSTONE_DUST, Potions.THICK),
                        new Mix<>(Potions.WATER, Items.REDSTONE, Potions.MUNDANE),
                        new Mix<>(Potions.WATER, Items.NETHER_WART, Potions.AWKWARD),
                        new Mix<>(Potions.AWKWARD, Items.GOLDEN_CARROT, Potions.NIGHT_VISION),
                        new Mix<>(Potions.NIGHT_VISION, Items.FERMENTED_SPIDER_EYE, Potions.INVISIBILITY),
                        new Mix<>(Potions.AWKWARD, Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE),
                        new Mix<>(Potions.AWKWARD, Items.RABBIT_FOOT, Potions.LEAPING),
                        new Mix<>(Potions.AWKWARD, Items.SUGAR, Potions.SWIFTNESS),
                        new Mix<>(Potions.SWIFTNESS, Items.FERMENTED_SPIDER_EYE, Potions.SLOWNESS),
                        new Mix<>(Potions.AWKWARD, Items.PUFFERFISH, Potions.WATER_BREATHING),
                        new Mix<>(Potions.AWKWARD, Items.GLISTERING_MELON_SLICE, Potions.HEALING),
                        new Mix<>(Potions.AWKWARD, Items.SPIDER_EYE, Potions.POISON),
                        new Mix<>(Potions.AWKWARD, Items.GHAST_TEAR, Potions.REGENERATION),
                        new Mix<>(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH),
                        new Mix<>(Potions.WATER, Items.FERMENTED_SPIDER_EYE, Potions.WEAKNESS),
                        new Mix<>(Potions.AWKWARD, Items.PHANTOM_MEMBRANE, Potions.SLOW_FALLING)));
    }

    public boolean isContainer(ItemStack stack) { return containers.contains(stack.getItem()); }

    public boolean isIngredient(ItemStack stack) {
        for (Mix<Item> m : containerMixes) if (stack.is(m.ingredient)) return true;
        for (Mix<Holder<Potion>> m : potionMixes) if (stack.is(m.ingredient)) return true;
        return false;
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        if (!isContainer(input)) return false;
        for (Mix<Item> m : containerMixes) if (input.is(m.from) && ingredient.is(m.ingredient)) return true;
        var potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        for (Mix<Holder<Potion>> m : potionMixes) if (potion.isPresent() && potion.get().equals(m.from) && ingredient.is(m.ingredient)) return true;
        return false;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        if (potion.isEmpty()) return potion;
        var contents = potion.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (contents.isEmpty()) return potion;
        for (Mix<Item> m : containerMixes) if (potion.is(m.from) && ingredient.is(m.ingredient)) return PotionContents.createItemStack(m.to, contents.get());
        for (Mix<Holder<Potion>> m : potionMixes) if (contents.get().equals(m.from) && ingredient.is(m.ingredient)) return PotionContents.createItemStack(potion.getItem(), m.to);
        return potion;
    }
}
