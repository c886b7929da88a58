// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> LOGS = create("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log",
            "mangrove_log", "cherry_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood", "dark_oak_wood",
            "crimson_stem", "warped_stem");
    public static final TagKey<Block> LEAVES = create("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves",
            "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> SAPLINGS = create("saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
            "acacia_sapling", "dark_oak_sapling", "cherry_sapling", "azalea", "flowering_azalea", "mangrove_propagule");
    public static final TagKey<Block> FLOWERS = create("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
            "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea",
            "mangrove_propagule", "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom");
    public static final TagKey<Block> DIRT = create("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt",
            "moss_block", "mud", "muddy_mangrove_roots");
    /**
     * A small subset: the game's pickaxe tag lists far more blocks, which are outside the tag
     * here.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe", "stone", "cobblestone", "granite", "diorite",
            "andesite", "deepslate", "obsidian", "iron_ore", "gold_ore", "diamond_ore", "coal_ore", "stone_bricks", "bricks", "netherrack",
            "end_stone", "sandstone", "iron_block", "gold_block", "diamond_block", "furnace");
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe", "oak_log", "spruce_log", "birch_log", "jungle_log",
            "acacia_log", "dark_oak_log", "oak_planks", "spruce_planks", "birch_planks", "crafting_table", "chest", "bookshelf");
    public static final TagKey<Block> SWORD_EFFICIENT = create("sword_efficient", "cobweb", "oak_leaves", "spruce_leaves", "birch_leaves",
            "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "vine", "melon", "pumpkin", "short_grass", "tall_grass", "fern");

    /**
     * Members are fixed here; the game loads tag contents from data packs.
     */
    private static TagKey<Block> create(String name, String... members) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)).add(members);
    }
}
