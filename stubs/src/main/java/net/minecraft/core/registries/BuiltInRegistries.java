// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Vanilla objects are registered here by the classes that create them (Registry.register).
public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = MappedRegistry.of(Registries.BLOCK).withDefault("air");
    public static final Registry<Item> ITEM = MappedRegistry.of(Registries.ITEM).withDefault("air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = MappedRegistry.of(Registries.ENTITY_TYPE).withDefault("pig");
    public static final Registry<MobEffect> MOB_EFFECT = MappedRegistry.of(Registries.MOB_EFFECT);
    public static final Registry<SoundEvent> SOUND_EVENT = MappedRegistry.of(Registries.SOUND_EVENT);
    public static final Registry<Attribute> ATTRIBUTE = MappedRegistry.of(Registries.ATTRIBUTE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = MappedRegistry.of(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = MappedRegistry.of(Registries.MENU);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = MappedRegistry.of(Registries.PARTICLE_TYPE);
    public static final Registry<Potion> POTION = MappedRegistry.of(Registries.POTION);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = MappedRegistry.of(Registries.CREATIVE_MODE_TAB);
}
