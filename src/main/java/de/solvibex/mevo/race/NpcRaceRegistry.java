/*
 * Keeps a static, process-wide list of NPC race profiles together with the running sum of their
 * spawn weights, and picks profiles at random in proportion to those weights. registerProfiles
 * fills the list with the built-in human profiles through register, which must run before any
 * pick. Registration order decides which roll range each profile owns.
 */
package de.solvibex.mevo.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

public class NpcRaceRegistry {

    private static final List<NpcRaceProfile> PROFILES = new ArrayList<>();
    /**
     * Kept equal to the sum of all registered weights; only register changes it, and every weight
     * is at least 1, so it is positive once any profile exists.
     */
    private static int totalWeight = 0;

    /**
     * Each call appends another copy of every profile, so calling it twice doubles the list and
     * the total weight.
     */
    public static void registerProfiles() {
        register(new NpcRaceProfile.Builder("mevo:human_apprentice")
                .label("Human: Apprentice")
                .skins("human_apprentice")
                .weight(100)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_magician")
                .label("Human: Magician")
                .skins("human_scholar")
                .weight(80)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_scholar")
                .label("Human: Scholar")
                .skins("human_scholar")
                .weight(80)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_apothecary")
                .label("Human: Apothecary")
                .skins("human_apothecary")
                .weight(80)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_mage")
                .label("Human: Mage")
                .skins("human_mage")
                .weight(60)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_ranger")
                .label("Human: Ranger")
                .skins("human_ranger")
                .weight(60)
                .build());

        register(new NpcRaceProfile.Builder("mevo:human_alchemist")
                .label("Human: Alchemist")
                .skins("human_alchemist")
                .weight(60)
                .build());
    }

    public static void register(NpcRaceProfile profile) {
        PROFILES.add(profile);
        totalWeight += profile.getSpawnWeight();
    }

    public static Optional<NpcRaceProfile> pickRandom(Random random) {
        if (PROFILES.isEmpty()) return Optional.empty();

        // The roll lands in one profile's slice of the cumulative weights; with the weights here
        // (100, 80, 80, 80, 60, 60, 60, total 520), roll 0–99 picks apprentice, 100–179 magician
        // and 500–519 alchemist.
        int roll = random.nextInt(totalWeight);
        int cumulative = 0;
        for (NpcRaceProfile profile : PROFILES) {
            cumulative += profile.getSpawnWeight();
            if (roll < cumulative) {
                return Optional.of(profile);
            }
        }
        // Reached only if the rolls and the total disagree; the last profile is returned as a
        // fallback.
        return Optional.of(PROFILES.get(PROFILES.size() - 1));
    }

    /**
     * Performs the same weighted pick, restricted to profiles whose race id equals raceId exactly,
     * with the total recomputed over just that subset; an unknown id gives an empty result.
     */
    public static Optional<NpcRaceProfile> pickRandomForRace(String raceId, Random random) {
        List<NpcRaceProfile> matching = PROFILES.stream()
                .filter(p -> p.getRaceId().equals(raceId))
                .toList();

        if (matching.isEmpty()) return Optional.empty();

        int subTotal = matching.stream().mapToInt(NpcRaceProfile::getSpawnWeight).sum();
        int roll = random.nextInt(subTotal);
        int cumulative = 0;
        for (NpcRaceProfile profile : matching) {
            cumulative += profile.getSpawnWeight();
            if (roll < cumulative) {
                return Optional.of(profile);
            }
        }
        return Optional.of(matching.get(matching.size() - 1));
    }

    public static List<NpcRaceProfile> getAllProfiles() {
        // Read-only view of the live list, so it reflects later registrations.
        return Collections.unmodifiableList(PROFILES);
    }

    public static boolean hasAnyProfiles() {
        return !PROFILES.isEmpty();
    }

    public static List<NpcRaceProfile> getProfilesForRace(String raceId) {
        return PROFILES.stream().filter(p -> p.getRaceId().equals(raceId)).toList();
    }
}
