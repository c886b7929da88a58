// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;

public class NeoForgeMod {
    public static final DeferredHolder<Attribute, Attribute> NAMETAG_DISTANCE =
            attribute("nametag_distance", new RangedAttribute("neoforge.name_tag_distance", 64.0, 0.0, 64.0));

    // NeoForge's own attributes are in the registry as soon as this class is loaded.
    private static DeferredHolder<Attribute, Attribute> attribute(String name, Attribute attribute) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("neoforge", name);
        // Real NeoForge registers this attribute through a deferred register at startup.
        Registry.register(BuiltInRegistries.ATTRIBUTE, id, attribute);
        return DeferredHolder.create(Registries.ATTRIBUTE, id);
    }
}
