package de.solvibex.mevo.abilities.core.ritual;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Represents one active ritual circle placed in the world.
 *
 * <p>Stores the caster's UUID, world position, ritual ID, required meditation time,
 * the set of currently meditating players (with their Avatar Tiers), and progress.
 *
 * <p>Caster-independence:
 * <ul>
 *   <li>The ritual progresses as long as at least one meditator is active.</li>
 *   <li>The required time is recalculated on every add/remove from the meditator set.</li>
 * </ul>
 */
public class RitualCircle {

    public final UUID casterUUID;
    public final Vec3 center;
    public final int color;
    public final String ritualId;

    /** Map of meditating player UUID → their Avatar Tier */
    private final Map<UUID, Integer> meditators = new LinkedHashMap<>();

    /** Ticks of meditation accumulated. */
    private int progressTicks = 0;

    /** Total ticks required for this circle. */
    private int requiredTicks;

    /** Base ticks required while no one is meditating. */
    private final int baseRequiredTicks;

    public RitualCircle(UUID casterUUID, Vec3 center, int color, String ritualId, int baseRequiredSeconds) {
        this.casterUUID = casterUUID;
        this.center = center;
        this.color = color;
        this.ritualId = ritualId;
        // A Minecraft server ticks 20 times per second, so 30 seconds becomes 600 ticks.
        this.baseRequiredTicks = baseRequiredSeconds * 20;
        this.requiredTicks = baseRequiredTicks;
    }

    // -----------------------------------------------------------------------
    // Meditator management
    // -----------------------------------------------------------------------

    public void addMeditator(UUID playerId, int tier) {
        // Adding a player who is already meditating only updates their tier. The required time is
        // then recomputed.
        meditators.put(playerId, tier);
        recomputeRequired();
    }

    /**
     * Removing an unknown player still recomputes. Progress resets only when the set becomes
     * empty.
     */
    public void removeMeditator(UUID playerId) {
        meditators.remove(playerId);
        recomputeRequired();
        if (meditators.isEmpty()) {
            // No one is meditating — reset progress
            resetProgress();
        }
    }

    public boolean hasMeditator(UUID playerId) {
        return meditators.containsKey(playerId);
    }

    public Set<UUID> getMeditatorUUIDs() {
        return Collections.unmodifiableSet(meditators.keySet());
    }

    public int getMeditatorCount() {
        return meditators.size();
    }

    public int getHighestTier() {
        // With no meditators this returns 0, but recomputeRequired returns before ever using it in
        // that case.
        return meditators.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    // -----------------------------------------------------------------------
    // Time calculation
    // -----------------------------------------------------------------------

    /**
     * Computes required meditation ticks:
     * <ol>
     *   <li>No meditators: base required ticks.</li>
     *   <li>Tier time: 30s at highestTier 2, -5s per Tier above (+5s per Tier below), at least 5s.</li>
     *   <li>Player count reduction: each additional player beyond the first → -5s.</li>
     *   <li>Minimum: always at least 5 seconds.</li>
     * </ol>
     */
    protected void recomputeRequired() {
        // The base time passed in from the ability is used only while nobody meditates. Once
        // someone joins, the tier formula replaces it.
        if (meditators.isEmpty()) {
            this.requiredTicks = baseRequiredTicks;
            return;
        }

        int highestTier = getHighestTier();

        // Tier 2 = 30s, Tier 3 = 25s, Tier 4 = 20s etc. Minimum 5s.
        int baseSecs = Math.max(5, 30 - 5 * (highestTier - 2));

        // Each extra player beyond the first reduces by 5s. Minimum 5s.
        int extraReduc = Math.max(0, meditators.size() - 1) * 5;
        // Example: highest tier 4 with 3 meditators gives 20s base minus 10s, so 10s (200 ticks).
        // Tier 1 alone gives 35s, and tier 7 or above hits the 5s floor.
        int finalSecs = Math.max(5, baseSecs - extraReduc);

        this.requiredTicks = finalSecs * 20;
    }

    // -----------------------------------------------------------------------
    // Progress
    // -----------------------------------------------------------------------

    /** Advance one tick of progress. No-op if no meditators. */
    public void tickProgress() {
        // Progress only counts while someone meditates. Progress already made is kept until the
        // last meditator leaves.
        if (!meditators.isEmpty()) {
            progressTicks++;
        }
    }

    /** Reset progress to zero (called when all meditators leave). */
    public void resetProgress() {
        this.progressTicks = 0;
        // requiredTicks stays at base; it will be recomputed on next addMeditator
        this.requiredTicks = baseRequiredTicks;
    }

    public boolean isComplete() {
        // A new meditator can lower requiredTicks below the progress already made, so the circle
        // can become complete straight after a join.
        return progressTicks >= requiredTicks;
    }

    public int getProgressTicks()  { return progressTicks; }
    public int getRequiredTicks()  { return requiredTicks; }

    public float getProgressFraction() {
        // requiredTicks is 0 only when the base seconds are 0. The guard avoids dividing by zero,
        // and isComplete is already true in that case.
        return requiredTicks > 0 ? (float) progressTicks / requiredTicks : 0f;
    }

    // -----------------------------------------------------------------------
    // Completion callback
    // -----------------------------------------------------------------------

    /**
     * Completion effect as a BiConsumer<RitualCircle, ServerLevel>.
     * The callback passed to {@link RitualCircleManager#placeCircle} is not stored here.
     */
    public BiConsumer<RitualCircle, ServerLevel> getCompletion() {
        // Default: no completion effect.
        return null;
    }

}
