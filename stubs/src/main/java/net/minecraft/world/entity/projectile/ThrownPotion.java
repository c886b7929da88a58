// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

// A thrown splash potion: on impact its effects go to the living entities within 4 blocks, weaker with distance.
public class ThrownPotion extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity shooter) {
        this(EntityType.POTION, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    public ThrownPotion(Level level, double x, double y, double z) {
        this(EntityType.POTION, level);
        setPos(x, y, z);
    }

    public void setItem(ItemStack stack) { item = stack.copyWithCount(1); }
    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        moveAndHit();
        if (isRemoved()) return;
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8 : 0.99).add(0.0, isNoGravity() ? 0.0 : -0.05, 0.0));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // No water-bottle, lingering-cloud or splash-sound handling here, unlike Minecraft.
        if (level().isClientSide()) return;
        Entity direct = result instanceof EntityHitResult e ? e.getEntity() : null;
        PotionContents contents = item.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            double d = distanceToSqr(target);
            if (d >= 16.0) continue;
            double factor = target == direct ? 1.0 : 1.0 - Math.sqrt(d) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                if (effect.getEffect().value().isInstantenous()) {
                    // Instant effects land at full strength with no source here at any distance,
                    // while Minecraft scales them by the factor and credits the thrower.
                    effect.getEffect().value().applyEffectTick(target, effect.getAmplifier()); // applied at once, never added
                    continue;
                }
                int duration = (int) (factor * effect.getDuration() + 0.5);
                if (duration > 20) target.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(), effect.isAmbient(), effect.isVisible()));
            }
        }
        discard();
    }
}
