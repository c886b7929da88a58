// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

// The attribute suppliers per entity type: vanilla ones here, mod ones from EntityAttributeCreationEvent.
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    // types without an entry of their own (plain vanilla mobs) get the common mob attributes
    private static final AttributeSupplier FALLBACK = Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE).build();

    static {
        put(EntityType.PLAYER, Player.createAttributes().build());
        put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        for (EntityType<Zombie> t : List.of(EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER))
            put(t, Zombie.createAttributes().build());
        for (EntityType<Skeleton> t : List.of(EntityType.SKELETON, EntityType.STRAY, EntityType.BOGGED))
            put(t, Skeleton.createAttributes().build());
        put(EntityType.WITHER_SKELETON, WitherSkeleton.createAttributes().build());
        put(EntityType.BLAZE, Blaze.createAttributes().build());
        put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
        put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        put(EntityType.BAT, Bat.createAttributes().build());
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        // A type with no registered supplier gets FALLBACK here, whereas the game provides no
        // default for it.
        return SUPPLIERS.getOrDefault(type, FALLBACK);
    }
}
