/*
 * Combines several requirements with a logical OR: it is met as soon as any child is met. Its
 * description either shows a check mark with a short label made from the children's class names,
 * or joins every child's own description so the player sees all the alternatives. It keeps no
 * counter of its own.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class AnyOfRequirement implements EvolutionRequirement {

    private final List<EvolutionRequirement> requirements;

    public AnyOfRequirement(EvolutionRequirement... requirements) {
        // Arrays.asList wraps the varargs array, so the list is fixed-size; with no arguments it
        // is empty and the requirement can never be met.
        this.requirements = Arrays.asList(requirements);
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        // anyMatch stops at the first met child, so later children are not evaluated.
        return requirements.stream().anyMatch(r -> r.isSatisfied(player, data));
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        boolean satisfied = isSatisfied(player, data);

        if (satisfied) {
            // The label names the kinds of alternatives, not which one was met.
            return Component.literal("✔ " + buildLabel());
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < requirements.size(); i++) {
            if (i > 0) sb.append(" OR ");
            // Child descriptions are flattened to plain strings, so their formatting and
            // translations are resolved here.
            sb.append(requirements.get(i).getProgressDescription(player, data).getString());
        }
        return Component.literal(sb.toString());
    }

    private String buildLabel() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < requirements.size(); i++) {
            if (i > 0) sb.append(" or ");
            // Strips "Requirement" and lowercases: KillRequirement and LevelRequirement give "kill
            // or level".
            sb.append(requirements.get(i).getClass().getSimpleName()
                    .replace("Requirement", "").toLowerCase());
        }
        return sb.toString();
    }

    @Override
    public String getProgressKey() { return null; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) { return -1; }

    @Override
    public int getTargetProgress() { return -1; }
}
