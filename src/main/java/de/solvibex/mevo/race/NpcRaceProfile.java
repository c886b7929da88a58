/*
 * Describes one kind of NPC that can spawn: its race id, skin names, a display label and a spawn
 * weight used for weighted picking. The nested Builder collects these values, and its build step
 * resolves the race and derives a weight when none was given. The finished profile is immutable.
 */
package de.solvibex.mevo.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NpcRaceProfile {

    private final String raceId;
    private final List<String> skins;
    private final int spawnWeight;
    private final String label;

    private NpcRaceProfile(Builder builder) {
        this.raceId = builder.raceId;
        // List.copyOf gives an unmodifiable snapshot, so later builder calls cannot change a built
        // profile.
        this.skins = List.copyOf(builder.skins);
        this.spawnWeight = builder.spawnWeight;
        this.label = builder.label;
    }

    public String getRaceId() { return raceId; }
    public List<String> getSkins() { return skins; }
    public int getSpawnWeight() { return spawnWeight; }
    /**
     * An empty label, which is the builder's default, falls back to the race id.
     */
    public String getLabel() { return label.isEmpty() ? raceId : label; }

    public String randomSkin(Random random) {
        // With no skins, the fixed name "steve" is returned rather than calling nextInt(0), which
        // would throw.
        if (skins.isEmpty()) return "steve";
        return skins.get(random.nextInt(skins.size()));
    }

    public static class Builder {
        private final String raceId;
        private final List<String> skins = new ArrayList<>();
        private int spawnWeight = -1;
        private String label = "";

        public Builder(String raceId) {
            this.raceId = raceId;
        }

        public Builder skins(String... skinNames) {
            Collections.addAll(skins, skinNames);
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder weight(int weight) {
            // Explicit weights are clamped to at least 1, so zero or negative input still gives
            // the profile a chance to be picked.
            this.spawnWeight = Math.max(1, weight);
            return this;
        }

        public NpcRaceProfile build() {
            Race race = RaceRegistry.getRaceOrThrow(raceId);
            if (spawnWeight < 0) {
                int p = race.getPoint();
                // A weight still at -1 was never set, so it is derived from the race point,
                // halving per point: 1 gives 100, 3 gives 25, 7 gives 100 >> 6 = 1.
                spawnWeight = Math.max(1, 100 >> (p - 1));
            }
            return new NpcRaceProfile(this);
        }
    }
}
