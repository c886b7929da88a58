// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.monster;

import java.util.Comparator;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;

// angered by players who look at it (EnderManAngerEvent can cancel) or hurt it
public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 7.0).add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        targetSelector.addGoal(1, new LookForPlayerGoal());
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    /**
     * No pumpkin-mask or line-of-sight check here, unlike Minecraft, so looking at it through
     * walls angers it.
     */
    boolean isLookingAtMe(Player player) {
        Vec3 view = player.getLookAngle().normalize();
        Vec3 toMe = new Vec3(getX() - player.getX(), getEyeY() - player.getEyeY(), getZ() - player.getZ());
        double dist = toMe.length();
        return view.dot(toMe.normalize()) > 1.0 - 0.025 / dist;
    }

    class LookForPlayerGoal extends Goal {
        private Player pending;

        @Override
        public boolean canUse() {
            if (getTarget() != null) return false;
            pending = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(64.0),
                            p -> p.isAlive() && p.canBeSeenAsEnemy() && isLookingAtMe(p)).stream()
                    .min(Comparator.comparingDouble(p -> p.distanceToSqr(EnderMan.this))).orElse(null);
            return pending != null;
        }

        @Override public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            // Targets at once here; Minecraft's enderman first stares back for a few ticks.
            if (!NeoForge.EVENT_BUS.post(new EnderManAngerEvent(EnderMan.this, pending)).isCanceled()) setTarget(pending);
            pending = null;
        }
    }
}
