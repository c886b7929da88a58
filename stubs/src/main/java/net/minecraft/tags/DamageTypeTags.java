// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> IS_FIRE = create("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "fireball",
            "unattributed_fireball", "campfire");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile", "arrow", "trident", "mob_projectile", "fireball",
            "unattributed_fireball", "wither_skull", "thrown", "wind_charge");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion", "explosion", "player_explosion", "fireworks");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor", "on_fire", "in_wall", "cramming", "drown",
            "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
            "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> NO_ANGER = create("no_anger", "mob_attack_no_aggro");

    /**
     * Tag members are fixed in code here; in the game tag contents are loaded from data, and data
     * packs can change them.
     */
    private static TagKey<DamageType> create(String name, String... members) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)).add(members);
    }
}
