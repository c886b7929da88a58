// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();
    ResourceKey<DamageType> ON_FIRE = create("on_fire", "onFire", 0.0F);
    ResourceKey<DamageType> HOT_FLOOR = create("hot_floor", "hotFloor", 0.1F);
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt", "lightningBolt", 0.1F);
    ResourceKey<DamageType> DROWN = create("drown", "drown", 0.0F);
    ResourceKey<DamageType> STARVE = create("starve", "starve", 0.0F);
    ResourceKey<DamageType> FALL = create("fall", "fall", 0.0F);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("fell_out_of_world", "outOfWorld", 0.0F);
    ResourceKey<DamageType> GENERIC = create("generic", "generic", 0.0F);
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill", 0.0F);
    ResourceKey<DamageType> MAGIC = create("magic", "magic", 0.0F);
    ResourceKey<DamageType> WITHER = create("wither", "wither", 0.0F);
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = create("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> FIREWORKS = create("fireworks", "fireworks", 0.1F);
    ResourceKey<DamageType> WITHER_SKULL = create("wither_skull", "witherSkull", 0.1F);
    ResourceKey<DamageType> EXPLOSION = create("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion", "explosion.player", 0.1F);

    /**
     * Only the message id and exhaustion are kept; the game's DamageType also carries damage
     * scaling, damage effects and a death message type.
     */
    private static ResourceKey<DamageType> create(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    // fills the damage type registry with the vanilla types (the game reads them from data)
    static void bootstrap(Registry<DamageType> registry) {
        VANILLA.forEach((key, type) -> {
            if (!registry.containsKey(key)) Registry.register(registry, key, type);
        });
    }
}
