/*
 * Makes the grimoire a HostileCreatureEntity with its own attributes, and exposes two animation
 * states for the model's idle and walk animations.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A living spell book that flaps after players. Its model plays the walk or idle animation. */
public class GrimoireEntity extends HostileCreatureEntity {

    /**
     * These states are public so client-side model code can start and stop them. This class itself
     * never changes them.
     */
    public final AnimationState IDLE_ANIMATION = new AnimationState();
    public final AnimationState WALK_ANIMATION = new AnimationState();

    public GrimoireEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }
}
