/*
 * Makes the treant a HostileCreatureEntity with the toughest attribute values of these mobs.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A walking tree: very tough, armoured bark, cannot be knocked back. */
public class TreantEntity extends HostileCreatureEntity {

    public TreantEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 scales knockback by 1 - 1 = 0, cancelling it. Armor is set to
        // 6, and speed 0.18 is the slowest of these mobs.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }
}
