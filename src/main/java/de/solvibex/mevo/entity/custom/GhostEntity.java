/*
 * Makes the ghost a HostileCreatureEntity that has no gravity, and supplies its attribute values.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A ghost: floats without gravity. */
public class GhostEntity extends HostileCreatureEntity {

    public GhostEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Applied in the constructor, so the flag is already on before the ghost's first tick.
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }
}
