/*
 * Makes the tomekeeper a HostileCreatureEntity and gives it slow, heavy attribute values.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The keeper of the books: slow, heavy and hard to push back. */
public class TomekeeperEntity extends HostileCreatureEntity {

    public TomekeeperEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 0.5 scales received knockback by 1 - 0.5, halving it. Health is 40,
        // damage 7 and speed 0.2.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }
}
