// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

// neutral: stings whoever angers it until its anger time runs out
public class Bee extends PathfinderMob {
    private int remainingPersistentAngerTime;

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new MeleeAttackGoal(this, 1.4, true));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    public void setRemainingPersistentAngerTime(int ticks) { remainingPersistentAngerTime = ticks; }
    /**
     * Gives 400 to 779 ticks; the real bee's range reaches 780.
     */
    public void startPersistentAngerTimer() { remainingPersistentAngerTime = 400 + getRandom().nextInt(380); }

    @Override
    public void tick() {
        super.tick();
        if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) setTarget(null);
    }
}
