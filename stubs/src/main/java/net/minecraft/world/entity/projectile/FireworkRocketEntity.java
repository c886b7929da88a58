// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

// Flies for its flight time (rising and speeding up unless shot at an angle) and explodes at its end or on impact;
// a rocket with explosions hurts the living entities within 5 blocks.
public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.EMPTY;
    private int life;
    private int lifetime;
    private boolean shotAtAngle;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        item = stack.copy();
        setPos(x, y, z);
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        int flight = 1 + (fireworks == null ? 0 : fireworks.flightDuration());
        lifetime = 10 * flight + random.nextInt(6) + random.nextInt(7);
        setDeltaMovement(random.nextGaussian() * 0.001, 0.05, random.nextGaussian() * 0.001);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle) {
        this(level, x, y, z, stack);
        setOwner(shooter);
        this.shotAtAngle = shotAtAngle;
    }

    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        if (!shotAtAngle) setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
        moveAndHit();
        if (isRemoved()) return;
        if (++life > lifetime && !level().isClientSide()) explode();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) explode();
    }

    private void explode() {
        Fireworks fireworks = item.get(DataComponents.FIREWORKS);
        float damage = fireworks == null || fireworks.explosions().isEmpty() ? 0.0F : 5.0F + fireworks.explosions().size() * 2;
        if (damage > 0.0F) {
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.0))) {
                double dist = Math.sqrt(distanceToSqr(target));
                // Every living entity within 5 blocks is hurt in this stub, unlike Minecraft,
                // which first checks for a clear line of sight to the target.
                if (dist <= 5.0) target.hurt(damageSources().fireworks(this, getOwner()), damage * (float) Math.sqrt((5.0 - dist) / 5.0));
            }
        }
        discard();
    }
}
