/*
 * Describes one evolution step from a prerequisite race to a target race: the requirements that
 * gate it and the ability ids it grants or removes. Instances come only from Builder, which
 * collects everything into mutable lists; the private constructor copies these with List.copyOf,
 * so a built path never changes and its getters return unmodifiable lists. allRequirementsMet
 * checks requirements in the order they were added and stops at the first one that fails.
 */
package de.solvibex.mevo.race;

import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.evolution.EvolutionRequirement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class EvolutionPath {

    private final String prerequisiteRaceId;
    private final String targetRaceId;
    private final List<EvolutionRequirement> requirements;
    /** Ability IDs that are granted when this evolution is completed. */
    private final List<String> abilitiesGained;
    /** Ability IDs that are removed when this evolution is completed. */
    private final List<String> abilitiesLost;

    private EvolutionPath(Builder builder) {
        this.prerequisiteRaceId = builder.prerequisiteRaceId;
        this.targetRaceId = builder.targetRaceId;
        // List.copyOf rejects null elements, so a null added through the builder makes build()
        // throw.
        this.requirements = List.copyOf(builder.requirements);
        this.abilitiesGained = List.copyOf(builder.abilitiesGained);
        this.abilitiesLost = List.copyOf(builder.abilitiesLost);
    }

    /**
     * An empty requirement list returns true, so a path with no requirements is always available.
     */
    public boolean allRequirementsMet(ServerPlayer player, PlayerMevoData data) {
        for (EvolutionRequirement req : requirements) {
            if (!req.isSatisfied(player, data)) return false;
        }
        return true;
    }

    public String getPrerequisiteRaceId() { return prerequisiteRaceId; }
    public String getTargetRaceId() { return targetRaceId; }
    public List<EvolutionRequirement> getRequirements() { return requirements; }
    public List<String> getAbilitiesGained() { return abilitiesGained; }
    public List<String> getAbilitiesLost() { return abilitiesLost; }

    /**
     * Every adder returns this for chaining, and each build() takes its own snapshot, so one
     * builder can produce several independent paths.
     */
    public static class Builder {
        private final String prerequisiteRaceId;
        private final String targetRaceId;
        private final List<EvolutionRequirement> requirements = new ArrayList<>();
        private final List<String> abilitiesGained = new ArrayList<>();
        private final List<String> abilitiesLost = new ArrayList<>();

        /**
         * Both race ids are stored exactly as given; nothing here checks that they exist.
         */
        public Builder(String prerequisiteRaceId, String targetRaceId) {
            this.prerequisiteRaceId = prerequisiteRaceId;
            this.targetRaceId = targetRaceId;
        }

        public Builder addRequirement(EvolutionRequirement requirement) {
            this.requirements.add(requirement);
            return this;
        }

        public Builder gainAbility(String abilityId) {
            this.abilitiesGained.add(abilityId);
            return this;
        }

        public Builder loseAbility(String abilityId) {
            this.abilitiesLost.add(abilityId);
            return this;
        }

        public EvolutionPath build() {
            return new EvolutionPath(this);
        }
    }
}
