// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    // The game's own objects go into their registries first (their holder classes register them as they load).
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String holder : List.of("net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items",
                "net.minecraft.world.item.alchemy.Potions", "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.inventory.MenuType",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.item.enchantment.Enchantments",
                "net.minecraft.world.damagesource.DamageTypes", "net.neoforged.neoforge.common.NeoForgeMod")) {
            try {
                Class.forName(holder, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
