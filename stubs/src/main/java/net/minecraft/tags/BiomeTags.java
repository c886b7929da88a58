// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    public static final TagKey<Biome> IS_SAVANNA = create("is_savanna", "savanna", "savanna_plateau", "windswept_savanna");
    public static final TagKey<Biome> IS_BADLANDS = create("is_badlands", "badlands", "eroded_badlands", "wooded_badlands");
    public static final TagKey<Biome> IS_NETHER = create("is_nether", "nether_wastes", "soul_sand_valley", "crimson_forest",
            "warped_forest", "basalt_deltas");

    /**
     * Members are fixed here; the game fills tags from data packs instead.
     */
    private static TagKey<Biome> create(String name, String... members) {
        return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)).add(members);
    }
}
