/*
 * An arrow-based projectile with no gravity and no pickup deals a fixed 1.5 damage to a living
 * entity it hits, with a roughly one-in-three chance to apply bleed. Hitting a living entity or a
 * block zeroes its velocity and switches it to lingering. While lingering, it skips normal arrow
 * ticking for 10 ticks and then discards itself. If it hits nothing, it is discarded after 200
 * ticks of flight.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.effect.BleedHelper;
import de.solvibex.mevo.entity.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.NotNull;

public class CrescentEntity extends AbstractArrow {

    private static final float DAMAGE = 1.5f;
    private static final int LINGER_TICKS = 10;
    private static final int MAX_TICKS = 200;

    private boolean lingering = false;
    private int lingerTimer = 0;
    private int aliveTicks = 0;

    public CrescentEntity(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.pickup = Pickup.DISALLOWED;
    }

    public CrescentEntity(Level level, LivingEntity owner) {
        super(ModEntities.CRESCENT.get(), owner, level, ItemStack.EMPTY, null);
        this.setNoGravity(true);
        this.pickup = Pickup.DISALLOWED;
        // The base damage is set, but onHitEntity applies DAMAGE itself rather than using the
        // arrow's own hit handling.
        this.setBaseDamage(DAMAGE);
    }

    @Override
    public void tick() {
        // Returning before super.tick freezes the crescent: no movement, collision checks or
        // further hits while it lingers.
        if (lingering) {
            lingerTimer++;
            if (lingerTimer >= LINGER_TICKS) {
                this.discard();
            }
            return;
        }
        super.tick();
        // Counts only flying ticks; lingering ticks return before reaching this line.
        aliveTicks++;
        if (aliveTicks >= MAX_TICKS) this.discard();
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        // A non-living hit returns with no damage and no lingering.
        if (!(result.getEntity() instanceof LivingEntity target)) return;

        if (this.getOwner() instanceof LivingEntity owner) {
            // The mobAttack source credits a living owner; without one, a generic source is used.
            target.hurt(this.level().damageSources().mobAttack(owner), DAMAGE);
        } else {
            target.hurt(this.level().damageSources().generic(), DAMAGE);
        }

        // Math.random() below 0.33 gives about a 33% bleed chance per hit.
        if (Math.random() < 0.33) {
            BleedHelper.apply(target);
        }

        startLingering();
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
        startLingering();
    }

    private void startLingering() {
        lingering = true;
        lingerTimer = 0;
        // Zero velocity keeps it at the impact point for the linger period.
        this.setDeltaMovement(0, 0, 0);
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    protected @NotNull ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }
}
