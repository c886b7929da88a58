// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Speeds up along its heading; what it hits takes 8 damage and is withered; gone on any impact.
public class WitherSkull extends Projectile {
    private static final double ACCELERATION = 0.1;
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public WitherSkull(Level level, LivingEntity shooter, Vec3 movement) {
        this(EntityType.WITHER_SKULL, level);
        setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        setOwner(shooter);
        setDeltaMovement(movement.normalize().scale(ACCELERATION));
    }

    public void setDangerous(boolean dangerous) { this.dangerous = dangerous; }

    @Override
    public void tick() {
        super.tick();
        moveAndHit();
        if (isRemoved()) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.add(v.normalize().scale(ACCELERATION)).scale(dangerous ? 0.73 : 0.95));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        if (getOwner() instanceof LivingEntity owner) {
            if (target.hurt(damageSources().witherSkull(this, owner), 8.0F) && !target.isAlive()) owner.heal(5.0F);
        } else {
            target.hurt(damageSources().magic(), 5.0F);
        }
        // Always 200 ticks here, whereas Minecraft gives 10 seconds on Normal, 40 on Hard and none
        // on Easy.
        if (target instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // No explosion here, unlike Minecraft's skull, which explodes on impact.
        discard();
    }
}
