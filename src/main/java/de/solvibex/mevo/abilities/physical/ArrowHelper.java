package de.solvibex.mevo.abilities.physical;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Shared logic for firing arrows from abilities.
 *
 * Cosmetic arrows: pickup == DISALLOWED so the player never gets them back.
 */
public class ArrowHelper {

    /**
     * Spawns a vanilla arrow entity as a purely cosmetic projectile.
     * Damage is applied manually by the caller, so baseDamage is set to 0.
     *
     * @param shooter     the entity to attribute the arrow to
     * @param level       server level
     * @param origin      where to spawn the arrow
     * @param dir         direction vector
     * @param speed       velocity magnitude
     * @param inaccuracy  spread (same unit as arrow.shoot)
     * @return the spawned arrow (already added to the level)
     */
    public static Arrow fireCosmetic(LivingEntity shooter, ServerLevel level,
                                     Vec3 origin, Vec3 dir,
                                     float speed, float inaccuracy) {
        // Neither an item stack nor a weapon stack is given. The shooter becomes the arrow's
        // owner.
        Arrow arrow = new Arrow(level, shooter,
                ItemStack.EMPTY, null);

        arrow.setPos(origin.x, origin.y, origin.z);
        // The position is set first so the arrow leaves from origin. shoot then sets its velocity
        // along dir at the given speed, with random spread.
        arrow.shoot(dir.x, dir.y, dir.z, speed, inaccuracy);
        // With a base damage of zero, the vanilla arrow hit adds nothing on top of the damage the
        // caller applies.
        arrow.setBaseDamage(0.0);
        arrow.setCritArrow(false);
        // DISALLOWED means a landed arrow can never be collected.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;

        level.addFreshEntity(arrow);
        return arrow;
    }

    /**
     * Returns the entity's normalized look direction.
     */
    public static Vec3 aimDir(LivingEntity entity) {
        // The result is a unit vector, so callers can scale it by a speed or distance directly.
        return entity.getLookAngle().normalize();
    }

    /**
     * Returns the entity's eye position as the arrow spawn point.
     */
    public static Vec3 eyePos(LivingEntity entity) {
        return entity.getEyePosition();
    }
}
