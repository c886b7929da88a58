// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

// A goal with its priority, as the selector keeps it.
public class WrappedGoal extends Goal {
    /**
     * Equality is by identity here, not by the wrapped goal as in the host, and
     * requiresUpdateEveryTick is not forwarded, so it always reports false.
     */
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return isInterruptable() && other.getPriority() < getPriority();
    }

    @Override public boolean canUse() { return goal.canUse(); }
    @Override public boolean canContinueToUse() { return goal.canContinueToUse(); }
    @Override public boolean isInterruptable() { return goal.isInterruptable(); }

    @Override
    public void start() {
        if (isRunning) return;
        isRunning = true;
        goal.start();
    }

    @Override
    public void stop() {
        if (!isRunning) return;
        isRunning = false;
        goal.stop();
    }

    @Override public void tick() { goal.tick(); }
    @Override public EnumSet<Flag> getFlags() { return goal.getFlags(); }
    public boolean isRunning() { return isRunning; }
    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }
}
