/*
 * Makes the dhampir a HostileCreatureEntity, so it inherits the wander, hunt and melee goals, and
 * supplies its own attribute values.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A dhampir: a fast hostile creature. */
public class DhampirEntity extends HostileCreatureEntity {

    public DhampirEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Speed 0.32 is faster than the grimoire's 0.25 and the tomekeeper's 0.2. It comes with 24
        // health and 5 damage.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32);
    }
}
