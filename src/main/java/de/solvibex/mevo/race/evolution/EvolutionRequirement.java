/*
 * Contract for one condition a player must meet to evolve: a check, a player-facing description,
 * and an optional numeric counter whose defaults report no key and -1.
 */
package de.solvibex.mevo.race.evolution;

import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface EvolutionRequirement {

    boolean isSatisfied(ServerPlayer player, PlayerMevoData data);

    Component getProgressDescription(ServerPlayer player, PlayerMevoData data);

    default String getProgressKey() { return null; }

    default int getCurrentProgress(PlayerMevoData data) { return -1; }

    default int getTargetProgress() { return -1; }
}
