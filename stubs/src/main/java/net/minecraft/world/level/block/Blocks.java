// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

// The vanilla blocks the mod names, registered under their ids.
public class Blocks {
    public static final Block AIR = reg("air", new Block(Properties.of().air()));
    public static final Block STONE = reg("stone", solid(1.5F, 6.0F));
    public static final Block GRANITE = reg("granite", solid(1.5F, 6.0F));
    public static final Block DIORITE = reg("diorite", solid(1.5F, 6.0F));
    public static final Block ANDESITE = reg("andesite", solid(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = reg("grass_block", solid(0.6F, 0.6F));
    public static final Block DIRT = reg("dirt", solid(0.5F, 0.5F));
    public static final Block COARSE_DIRT = reg("coarse_dirt", solid(0.5F, 0.5F));
    public static final Block PODZOL = reg("podzol", solid(0.5F, 0.5F));
    public static final Block ROOTED_DIRT = reg("rooted_dirt", solid(0.5F, 0.5F));
    public static final Block MUD = reg("mud", solid(0.5F, 0.5F));
    public static final Block MYCELIUM = reg("mycelium", solid(0.6F, 0.6F));
    public static final Block FARMLAND = reg("farmland", solid(0.6F, 0.6F));
    public static final Block MOSS_BLOCK = reg("moss_block", solid(0.1F, 0.1F));
    public static final Block COBBLESTONE = reg("cobblestone", solid(2.0F, 6.0F));
    public static final Block MOSSY_COBBLESTONE = reg("mossy_cobblestone", solid(2.0F, 6.0F));
    public static final Block DEEPSLATE = reg("deepslate", solid(3.0F, 6.0F));
    public static final Block COBBLED_DEEPSLATE = reg("cobbled_deepslate", solid(3.5F, 6.0F));
    public static final Block STONE_BRICKS = reg("stone_bricks", solid(1.5F, 6.0F));
    /**
     * Sand, red sand and gravel are plain Blocks in this stub, so they never fall, unlike
     * Minecraft, where they drop when unsupported.
     */
    public static final Block SAND = reg("sand", solid(0.5F, 0.5F));
    public static final Block RED_SAND = reg("red_sand", solid(0.5F, 0.5F));
    public static final Block SANDSTONE = reg("sandstone", solid(0.8F, 0.8F));
    public static final Block RED_SANDSTONE = reg("red_sandstone", solid(0.8F, 0.8F));
    public static final Block GRAVEL = reg("gravel", solid(0.6F, 0.6F));
    public static final Block CLAY = reg("clay", solid(0.6F, 0.6F));
    public static final Block END_STONE = reg("end_stone", solid(3.0F, 9.0F));
    public static final Block WHITE_CONCRETE = reg("white_concrete", solid(1.8F, 1.8F));
    public static final Block NETHERRACK = reg("netherrack", solid(0.4F, 0.4F));
    public static final Block SOUL_SAND = reg("soul_sand", solid(0.5F, 0.5F));
    public static final Block MAGMA_BLOCK = reg("magma_block", solid(0.5F, 0.5F));
    public static final Block LAPIS_ORE = reg("lapis_ore", solid(3.0F, 3.0F));
    public static final Block DEEPSLATE_LAPIS_ORE = reg("deepslate_lapis_ore", solid(4.5F, 3.0F));
    public static final Block LAPIS_BLOCK = reg("lapis_block", solid(3.0F, 3.0F));
    public static final Block QUARTZ_PILLAR = reg("quartz_pillar", solid(0.8F, 0.8F));
    public static final Block BLACK_CONCRETE = reg("black_concrete", solid(1.8F, 1.8F));
    public static final Block WHITE_WOOL = reg("white_wool", solid(0.8F, 0.8F));
    public static final Block RED_WOOL = reg("red_wool", solid(0.8F, 0.8F));
    public static final Block ICE = reg("ice", solid(0.5F, 0.5F));
    public static final Block FROSTED_ICE = reg("frosted_ice", solid(0.5F, 0.5F));
    public static final Block PACKED_ICE = reg("packed_ice", solid(0.5F, 0.5F));
    public static final Block BLUE_ICE = reg("blue_ice", solid(2.8F, 2.8F));
    public static final Block SNOW_BLOCK = reg("snow_block", solid(0.2F, 0.2F));
    /**
     * Snow is a plain Block in this stub, so it has no layers property and keeps full collision,
     * unlike Minecraft's snow layer block.
     */
    public static final Block SNOW = reg("snow", new Block(Properties.of().strength(0.1F).replaceable()));
    public static final Block POWDER_SNOW = reg("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));
    public static final Block OAK_LOG = reg("oak_log", solid(2.0F, 2.0F));
    public static final Block BOOKSHELF = reg("bookshelf", solid(1.5F, 1.5F));
    public static final Block OAK_LEAVES = reg("oak_leaves", leaves());
    public static final Block AZALEA_LEAVES = reg("azalea_leaves", leaves());
    public static final Block FLOWERING_AZALEA_LEAVES = reg("flowering_azalea_leaves", leaves());
    public static final Block AZALEA = reg("azalea", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block FLOWERING_AZALEA = reg("flowering_azalea", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block SHORT_GRASS = reg("short_grass", plant());
    public static final Block TALL_GRASS = reg("tall_grass", plant());
    public static final Block FERN = reg("fern", plant());
    public static final Block LARGE_FERN = reg("large_fern", plant());
    public static final Block VINE = reg("vine", plant());
    public static final Block HANGING_ROOTS = reg("hanging_roots", plant());
    public static final Block MOSS_CARPET = reg("moss_carpet", new Block(Properties.of().strength(0.1F)));
    public static final Block LILY_PAD = reg("lily_pad", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block SUGAR_CANE = reg("sugar_cane", new Block(Properties.of().instabreak().noCollission()));
    public static final Block BAMBOO = reg("bamboo", new Block(Properties.of().strength(1.0F).noOcclusion()));
    public static final Block CACTUS = reg("cactus", new Block(Properties.of().strength(0.4F)));
    public static final Block RED_MUSHROOM_BLOCK = reg("red_mushroom_block", solid(0.2F, 0.2F));
    public static final Block BROWN_MUSHROOM_BLOCK = reg("brown_mushroom_block", solid(0.2F, 0.2F));
    /**
     * Water and lava skip Properties.liquid() and noCollission() in this stub, so their states
     * report liquid() as false and isSolid() and blocksMotion() as true. In Minecraft, liquids
     * report liquid() and have no collision.
     */
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().strength(100.0F)));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Properties.of().strength(100.0F).lightLevel(s -> 15)));
    public static final Block FIRE = reg("fire", new BaseFireBlock(fire(15), 1.0F) {});
    public static final Block SOUL_FIRE = reg("soul_fire", new BaseFireBlock(fire(10), 2.0F) {});
    public static final Block CAMPFIRE = reg("campfire", new CampfireBlock(true, 1, Properties.of().strength(2.0F).noOcclusion()));
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", new CampfireBlock(false, 2, Properties.of().strength(2.0F).noOcclusion()));
    public static final Block FURNACE = reg("furnace", solid(3.5F, 3.5F));
    public static final Block BLAST_FURNACE = reg("blast_furnace", solid(3.5F, 3.5F));
    public static final Block SMOKER = reg("smoker", solid(3.5F, 3.5F));
    public static final Block ENCHANTING_TABLE = reg("enchanting_table", solid(5.0F, 1200.0F));
    public static final Block LIGHTNING_ROD = reg("lightning_rod", new Block(Properties.of().strength(3.0F, 6.0F).noOcclusion()));
    public static final Block END_ROD = reg("end_rod", new Block(Properties.of().instabreak().noOcclusion().lightLevel(s -> 14)));
    public static final Block CAULDRON = reg("cauldron", new Block(Properties.of().strength(2.0F).noOcclusion()));
    public static final Block WATER_CAULDRON = reg("water_cauldron", new Block(Properties.of().strength(2.0F).noOcclusion()));
    public static final Block LAVA_CAULDRON = reg("lava_cauldron", new Block(Properties.of().strength(2.0F).noOcclusion().lightLevel(s -> 15)));
    public static final Block POWDER_SNOW_CAULDRON = reg("powder_snow_cauldron", new Block(Properties.of().strength(2.0F).noOcclusion()));
    public static final Block LIGHT = reg("light", new LightBlock(Properties.of().strength(-1.0F, 3600000.8F).noCollission().replaceable()));

    /**
     * No block in this stub calls sound(), so every block keeps the default stone sound, where
     * Minecraft gives grass, wood, sand and others their own sounds.
     */
    private static Block solid(float destroyTime, float resistance) { return new Block(Properties.of().strength(destroyTime, resistance)); }

    private static Block leaves() { return new LeavesBlock(Properties.of().strength(0.2F).noOcclusion()); }

    private static Block plant() { return new Block(Properties.of().instabreak().noCollission().replaceable()); }

    private static Properties fire(int light) { return Properties.of().instabreak().noCollission().replaceable().lightLevel(s -> light); }

    private static Block reg(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
