/*
 * A pathfinding mob type that adds nothing to its parent class beyond passing type and level
 * through.
 */
package de.solvibex.mevo.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class GoblinEntity extends PathfinderMob {

    public GoblinEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
