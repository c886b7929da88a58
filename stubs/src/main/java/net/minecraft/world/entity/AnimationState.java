// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity;

public class AnimationState {
    private long startTick = Long.MAX_VALUE;

    public void start(int tickCount) {
        startTick = tickCount;
    }

    public void stop() {
        startTick = Long.MAX_VALUE;
    }

    public boolean isStarted() {
        return startTick != Long.MAX_VALUE;
    }

    // Client side (HierarchicalModel.animate): ms played at the given age, 50 ms a tick.
    private long accumulatedTime;

    public void updateTime(float ageInTicks, float speed) {
        if (isStarted()) accumulatedTime = (long) ((ageInTicks - startTick) * 50.0F * speed);
    }

    public void ifStarted(java.util.function.Consumer<AnimationState> action) {
        if (isStarted()) action.accept(this);
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }
}
