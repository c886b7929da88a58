package de.solvibex.mevo.abilities.arcane.alchemy.opusmagnum;

import de.solvibex.mevo.item.SoulItem;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Tracks the live state of one active Opus Magnum ritual session.
 *
 * slots: indices 0–2 correspond to the three outer-ring circles at OFFSETS[0..2].
 */
public class OpusMagnumRitualState {

    public final UUID casterUUID;
    public final boolean cauldronMode;
    public final Vec3 circleCenter;

    /** slots[i] = soul placed on outer ring i (null = empty) */
    public final SoulItem.SoulType[] slots = new SoulItem.SoulType[3];

    /** Local (dx, dz) offsets for each outer ring circle relative to centre */
    public static final Vec3[] OFFSETS = {
        new Vec3(0.0,    0.0, -4.0),   // 0: North
        new Vec3(3.464,  0.0,  2.0),   // 1: SE (4*cos30, 4*sin30)
        new Vec3(-3.464, 0.0,  2.0),   // 2: SW
    };

    /** Snap radius — soul must land within this distance of a circle centre */
    public static final double SNAP_RADIUS = 4.5;

    // ── Trium sequence state ──────────────────────────────────────────────────
    public enum TriumStep { NONE, COAL, IRON, REDSTONE, GOLD, DONE }
    public TriumStep triumStep = TriumStep.NONE;
    /**
     * Counts ticks within the current Trium step, measured against STEP_TICKS.
     */
    public int triumStepTick  = 0;

    /** Ticks per step: 300 = 15 seconds */
    public static final int STEP_TICKS = 300;

    public OpusMagnumRitualState(UUID casterUUID, boolean cauldronMode, Vec3 circleCenter) {
        this.casterUUID = casterUUID;
        this.cauldronMode = cauldronMode;
        this.circleCenter = circleCenter;
    }

    /** Returns the world-space position of outer circle i */
    public Vec3 outerCirclePos(int i) {
        // i must be 0–2. Circles share the centre's Y.
        return circleCenter.add(OFFSETS[i]);
    }

    /**
     * Finds the nearest outer circle to the given XZ position.
     * Returns -1 if no circle is within SNAP_RADIUS.
     */
    public int nearestCircle(Vec3 pos) {
        int best = -1;
        // Distances are compared squared and in XZ only, so Y is ignored. Starting at SNAP_RADIUS²
        // means a circle counts only when it is strictly inside 4.5 blocks.
        double bestD = SNAP_RADIUS * SNAP_RADIUS;
        for (int i = 0; i < 3; i++) {
            Vec3 cp = outerCirclePos(i);
            double dx = cp.x - pos.x;
            double dz = cp.z - pos.z;
            double d  = dx * dx + dz * dz;
            // Circles sit 4 blocks from centre and about 6.93 apart, so their snap areas overlap
            // and the nearest one wins. A point at the centre is 4 blocks from all three; strict <
            // keeps index 0.
            if (d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    public int filledSlots() {
        int n = 0;
        for (SoulItem.SoulType s : slots) if (s != null) n++;
        return n;
    }

    /**
     * Returns the most common SoulType among the filled slots, or null if no slot
     * is filled or all three slots hold different types.
     */
    public SoulItem.SoulType majorityType() {
        int[] counts = new int[3];
        for (SoulItem.SoulType s : slots) {
            if (s == null) continue;
            switch (s) {
                case AGGRESSIVE -> counts[0]++;
                case NEUTRAL    -> counts[1]++;
                case PASSIVE    -> counts[2]++;
            }
        }
        // If all slots are different, no majority
        int total = counts[0] + counts[1] + counts[2];
        if (total == 0) return null;
        // One of each type means no majority. Ties between two types go to the earlier one in
        // order AGGRESSIVE, NEUTRAL, PASSIVE, so {NEUTRAL, PASSIVE, empty} gives NEUTRAL.
        if (filledSlots() == 3 && counts[0] == 1 && counts[1] == 1 && counts[2] == 1) return null;
        int best = 0;
        for (int i = 1; i < 3; i++) if (counts[i] > counts[best]) best = i;
        return switch (best) {
            case 0  -> SoulItem.SoulType.AGGRESSIVE;
            case 1  -> SoulItem.SoulType.NEUTRAL;
            default -> SoulItem.SoulType.PASSIVE;
        };
    }

    /** True when placement is complete: all 3 slots filled, one of each type */
    public boolean isTriumReady() {
        if (filledSlots() != 3) return false;
        int[] counts = new int[3];
        for (SoulItem.SoulType s : slots) {
            if (s == null) continue;
            switch (s) {
                case AGGRESSIVE -> counts[0]++;
                case NEUTRAL    -> counts[1]++;
                case PASSIVE    -> counts[2]++;
            }
        }
        // This is exactly the case where majorityType returns null.
        return counts[0] == 1 && counts[1] == 1 && counts[2] == 1;
    }
}
