package de.solvibex.mevo.util.scheduling;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/**
 * Runs delayed and repeating tasks on the server thread, counted in server ticks.
 * Tasks added while the queue runs start on the next tick.
 */
public class ServerScheduler {

    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING = new ArrayList<>();
    private static boolean initialized = false;

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ServerScheduler::onServerTick);
    }

    /** Runs the task once, after {@code delay} ticks. */
    public static void scheduleDelayed(int delay, Runnable task, ServerLevel level) {
        add(new Task(delay, 1, 1, task, null, () -> true));
    }

    /** Runs the task every {@code interval} ticks, at most {@code maxRuns} times, while {@code keepRunning} holds. */
    public static void scheduleRepeating(int initialDelay, int interval, int maxRuns, Runnable task,
                                         ServerLevel level, Supplier<Boolean> keepRunning) {
        add(new Task(initialDelay, interval, maxRuns, task, null, keepRunning));
    }

    /** Runs the task every {@code interval} ticks for {@code duration} ticks, then {@code onFinish}. */
    public static void scheduleForDuration(int initialDelay, int interval, int duration, Runnable task,
                                           @Nullable Runnable onFinish, ServerLevel level) {
        int runs = (duration + Math.max(1, interval) - 1) / Math.max(1, interval);
        add(new Task(initialDelay, interval, Math.max(1, runs), task, onFinish, () -> true));
    }

    public static void scheduleForDuration(int initialDelay, int interval, int duration, Runnable task) {
        scheduleForDuration(initialDelay, interval, duration, task, null, null);
    }

    /** Runs the task every {@code interval} ticks until {@code stop} is set, then {@code onFinish}. */
    public static void scheduleUntil(ServerLevel level, Runnable task, int interval,
                                     @Nullable Runnable onFinish, AtomicBoolean stop) {
        add(new Task(0, interval, Integer.MAX_VALUE, task, onFinish, () -> !stop.get()));
    }

    private static void add(Task task) {
        synchronized (PENDING) {
            PENDING.add(task);
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        synchronized (PENDING) {
            TASKS.addAll(PENDING);
            PENDING.clear();
        }
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            if (it.next().tick()) it.remove();
        }
    }

    private static final class Task {
        private final int interval;
        private final Runnable task;
        private final Runnable onFinish;
        private final Supplier<Boolean> keepRunning;
        private int delay;
        private int runsLeft;

        Task(int delay, int interval, int maxRuns, Runnable task, Runnable onFinish, Supplier<Boolean> keepRunning) {
            this.delay = Math.max(0, delay);
            this.interval = Math.max(1, interval);
            this.runsLeft = maxRuns;
            this.task = task;
            this.onFinish = onFinish;
            this.keepRunning = keepRunning;
        }

        /** Advances one tick; returns true when the task is done. */
        boolean tick() {
            if (delay > 0) {
                delay--;
                return false;
            }
            if (runsLeft <= 0 || !keepRunning.get()) {
                if (onFinish != null) onFinish.run();
                return true;
            }
            task.run();
            runsLeft--;
            delay = interval - 1;
            if (runsLeft <= 0) {
                if (onFinish != null) onFinish.run();
                return true;
            }
            return false;
        }
    }
}
