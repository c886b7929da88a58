/*
 * Declares every item of the mod as a deferred holder in one register for the "mevo" namespace.
 * The holders stay unbound until ITEMS is attached to the mod event bus and the item registry
 * event runs; after that, get() returns the single shared instance. Other code, such as the
 * creative tab and the soul and blood factories, reaches items only through these static fields,
 * so a field must not be read through get() before registration.
 */
package de.solvibex.mevo.item;

import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.item.equipment.RitualDagger;
import de.solvibex.mevo.item.equipment.SpellBook;
import de.solvibex.mevo.item.equipment.staffs.Diamond_Staff;
import de.solvibex.mevo.item.equipment.staffs.Gold_Staff;
import de.solvibex.mevo.item.equipment.staffs.Iron_Staff;
import de.solvibex.mevo.item.equipment.staffs.Netherite_Staff;
import de.solvibex.mevo.item.equipment.staffs.Wood_Staff;
import de.solvibex.mevo.item.equipment.wands.Diamond_Wand;
import de.solvibex.mevo.item.equipment.wands.Gold_Wand;
import de.solvibex.mevo.item.equipment.wands.Iron_Wand;
import de.solvibex.mevo.item.equipment.wands.Netherite_Wand;
import de.solvibex.mevo.item.equipment.wands.Wood_Wand;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Each register call below queues a factory under the given path, so "soul" becomes the item
     * id mevo:soul; paths must be unique within this register.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mevo");

    /**
     * The holder's second type argument is the concrete class, so callers get a DropOfBlood from
     * get() without casting.
     */
    public static final DeferredHolder<Item, DropOfBlood> DROP_OF_BLOOD = ITEMS.register("drop_of_blood", DropOfBlood::new);

    public static final DeferredHolder<Item, SoulItem> SOUL =
            ITEMS.register("soul", SoulItem::new);

    /**
     * A plain item with default properties and no behaviour of its own.
     */
    public static final DeferredHolder<Item, Item> SPINNING_DNA =
            ITEMS.register("spinning_dna", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, PhilosophersStone> PHILOSOPHERS_STONE =
            ITEMS.register("philosophers_stone", PhilosophersStone::new);



    /**
     * The dagger, book, wand and staff classes each supply their own constructor, which sets their
     * properties and stats.
     */
    public static final DeferredHolder<Item, RitualDagger> RITUAL_DAGGER =
    ITEMS.register("ritual_dagger", RitualDagger::new);
    public static final DeferredHolder<Item, SpellBook> SPELL_BOOK =
            ITEMS.register("spell_book", SpellBook::new);


    /**
     * Five wand tiers and five staff tiers follow; the creative tab lists them in this same order.
     */
    public static final DeferredHolder<Item, Wood_Wand> WOOD_WAND =
            ITEMS.register("wood_wand", Wood_Wand::new);
    public static final DeferredHolder<Item, Iron_Wand> IRON_WAND =
            ITEMS.register("iron_wand", Iron_Wand::new);
    public static final DeferredHolder<Item, Gold_Wand> GOLD_WAND =
            ITEMS.register("gold_wand", Gold_Wand::new);
    public static final DeferredHolder<Item, Diamond_Wand> DIAMOND_WAND =
            ITEMS.register("diamond_wand", Diamond_Wand::new);
    public static final DeferredHolder<Item, Netherite_Wand> NETHERITE_WAND =
            ITEMS.register("netherite_wand", Netherite_Wand::new);

    public static final DeferredHolder<Item, Wood_Staff> WOOD_STAFF =
            ITEMS.register("wood_staff", Wood_Staff::new);
    public static final DeferredHolder<Item, Iron_Staff> IRON_STAFF =
            ITEMS.register("iron_staff", Iron_Staff::new);
    public static final DeferredHolder<Item, Gold_Staff> GOLD_STAFF =
            ITEMS.register("gold_staff", Gold_Staff::new);
    public static final DeferredHolder<Item, Diamond_Staff> DIAMOND_STAFF =
            ITEMS.register("diamond_staff", Diamond_Staff::new);
    public static final DeferredHolder<Item, Netherite_Staff> NETHERITE_STAFF =
            ITEMS.register("netherite_staff", Netherite_Staff::new);

    /**
     * The block is looked up inside the supplier, at item-registration time, when blocks are
     * already registered; reading ModBlocks.HIVE_BLOCK earlier would find an unbound holder.
     */
    public static final DeferredHolder<Item, Item> HIVE_BLOCK =
            ITEMS.register("hive_block", () -> new BlockItem(ModBlocks.HIVE_BLOCK.get(), new Item.Properties()));

}
