package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Checks whether the player has completed a given advancement, looked up on the player's server by
 * its string id. The result is computed fresh from the advancement data on each call and not
 * tracked as a progress counter, so the counter methods report no key and -1.
 */
public class AchievementRequirement implements EvolutionRequirement {

    private final String advancementId;

    public AchievementRequirement(String advancementId) {
        this.advancementId = advancementId;
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, PlayerMevoData data) {
        ResourceLocation loc = ResourceLocation.tryParse(advancementId);
        // A malformed id parses to null and counts as unmet rather than throwing.
        if (loc == null) return false;

        AdvancementHolder advancement = player.server.getAdvancements().get(loc);
        // An id that parses but names no loaded advancement is also unmet.
        if (advancement == null) return false;

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        return progress.isDone();
    }

    @Override
    public Component getProgressDescription(ServerPlayer player, PlayerMevoData data) {
        boolean done = isSatisfied(player, data);
        // The raw id string is passed as the first argument, followed by a nested satisfied or
        // not-satisfied translation chosen by a fresh check.
        return Component.translatable("mevo.evo_req.advancement",
                advancementId,
                Component.translatable(done ? "mevo.evo_req.satisfied" : "mevo.evo_req.not_satisfied")
        );
    }


    /**
     * Null key and -1 counts mark this requirement as having no numeric counter.
     */
    @Override
    public String getProgressKey() { return null; }

    @Override
    public int getCurrentProgress(PlayerMevoData data) { return -1; }

    @Override
    public int getTargetProgress() { return -1; }

    public String getAdvancementId() { return advancementId; }
}
