// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

// A painting hanging on a wall, facing its direction; any hit takes it down.
public class Painting extends Entity {
    private Direction direction = Direction.SOUTH;

    public Painting(EntityType<? extends Painting> type, Level level) { super(type, level); }

    @Override
    public Direction getDirection() { return direction; }

    public void setDirection(Direction facing) {
        direction = facing;
        setYRot(facing.toYRot());
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!isRemoved() && !level().isClientSide()) kill();
        return true;
    }
}
