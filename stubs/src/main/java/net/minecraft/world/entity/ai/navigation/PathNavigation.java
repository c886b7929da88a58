// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Plain navigation: walks the mob in a straight line toward a point or a (moving) entity, one step per tick.
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always returns true here; Minecraft returns false when no path can be found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetPos = null;
        targetEntity = entity;
        speedModifier = speed;
        return true;
    }

    public void stop() {
        targetPos = null;
        targetEntity = null;
    }

    public boolean isDone() { return targetPos == null && targetEntity == null; }

    public void tick() {
        if (targetEntity != null && !targetEntity.isAlive()) stop();
        if (isDone()) return;
        Vec3 to = (targetEntity != null ? targetEntity.position() : targetPos).subtract(mob.position());
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        double reach = targetEntity != null ? mob.getBbWidth() / 2 + targetEntity.getBbWidth() / 2 + 0.5 : 0.0;
        double dist = to.length();
        if (dist - reach <= step) {
            if (targetEntity == null) {
                mob.setPos(targetPos.x, targetPos.y, targetPos.z);
                stop();
            }
            return;
        }
        Vec3 move = to.scale(step / dist);
        mob.setYRot((float) (Math.atan2(to.z, to.x) * 180.0 / Math.PI) - 90.0F);
        // setPos moves the mob straight through any blocks, unlike Minecraft, which follows a
        // computed path through the mob's move control.
        mob.setPos(mob.getX() + move.x, mob.getY() + move.y, mob.getZ() + move.z);
    }
}
