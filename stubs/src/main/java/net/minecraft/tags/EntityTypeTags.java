// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("undead"))
            .add("skeleton", "stray", "wither_skeleton", "bogged", "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin",
                    "zoglin", "phantom", "wither", "skeleton_horse", "zombie_horse");
}
