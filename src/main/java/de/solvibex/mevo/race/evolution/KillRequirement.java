/*
 * Counts kills through a progress counter stored in the player's data, either for one entity type
 * or for any kill. It is met when the counter reaches the required number, and it exposes that
 * counter so the recorded progress can be shown or updated under the same key.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class KillRequirement implements EvolutionRequirement {

    private final String entityTypeId;
    private final int requiredKills;
    private final String progressKey;

    public KillRequirement(String entityTypeId, int requiredKills) {
        this.entityTypeId = entityTypeId;
        this.requiredKills = requiredKills;
        // A null entity type selects the shared "kills:any" counter; otherwise the key is, for
        // example, "kills:minecraft:zombie".
        this.progressKey = entityTypeId != null ? "kills:" + entityTypeId : "kills:any";
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        return data.getEvoProgress(progressKey) >= requiredKills;
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        int current = data.getEvoProgress(progressKey);
        if (entityTypeId != null) {
            // Unlike getCurrentProgress, the count shown here is not capped at the target.
            return Component.translatable("mevo.evo_req.kills_specific", current, requiredKills, entityTypeId);
        }
        return Component.translatable("mevo.evo_req.kills_any", current, requiredKills);
    }


    @Override
    public String getProgressKey() { return progressKey; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) {
        // Capped at the target: 12 kills toward 10 reports 10.
        return Math.min(data.getEvoProgress(progressKey), requiredKills);
    }

    @Override
    public int getTargetProgress() { return requiredKills; }

    public String getEntityTypeId() { return entityTypeId; }
    public int getRequiredKills() { return requiredKills; }
}
