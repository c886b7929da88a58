// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

// Keeps prioritized goals; each tick stops goals that cannot continue, starts usable ones whose flags are free
// (or held by a lower-priority interruptable goal) and ticks the running ones.
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) { remove(w -> filter.test(w.getGoal())); }

    public void removeGoal(Goal goal) { remove(w -> w.getGoal() == goal); }

    private void remove(Predicate<WrappedGoal> which) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (!which.test(w)) continue;
            if (w.isRunning()) w.stop();
            availableGoals.remove(w);
        }
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }

    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal w : goals)
            if (w.isRunning() && (!w.canContinueToUse() || !Collections.disjoint(w.getFlags(), disabledFlags))) w.stop();
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !availableGoals.contains(w) || !Collections.disjoint(w.getFlags(), disabledFlags)) continue;
            if (!flagsFreeFor(w) || !w.canUse()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.stop();
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal w : List.copyOf(availableGoals))
            if (w.isRunning() && (tickAllRunning || w.requiresUpdateEveryTick())) w.tick();
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
    public Stream<WrappedGoal> getRunningGoals() { return availableGoals.stream().filter(WrappedGoal::isRunning); }
    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) enableControlFlag(flag);
        else disableControlFlag(flag);
    }
}
