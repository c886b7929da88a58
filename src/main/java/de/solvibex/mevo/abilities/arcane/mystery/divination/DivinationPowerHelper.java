package de.solvibex.mevo.abilities.arcane.mystery.divination;

import de.solvibex.mevo.attachments.AttachmentRegistry;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves Divination Power vs Concealment Power matchups.
 * Power = racePoint (tier) plus a bonus.
 */
public class DivinationPowerHelper {

    /**
     * Outcomes depend only on comparing the two powers.
     */
    public enum Outcome { SUCCESS, PARTIAL, FAIL }

    /**
     * Returns the divination power of a player (racePoint + bonus).
     */
    public static int getDivinationPower(ServerPlayer player) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        return tier + getBonusDivinationPower(player);
    }

    /**
     * Returns the concealment power of a player (used to defend against divination).
     */
    public static int getConcealmentPower(ServerPlayer player) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        return tier + getBonusConcealmentPower(player);
    }

    // Bonus hooks; currently always zero
    public static int getBonusDivinationPower(ServerPlayer player) { return 0; }
    public static int getBonusConcealmentPower(ServerPlayer player) { return 0; }

    /**
     * Resolve a divination attempt.
     * @return SUCCESS, PARTIAL (same power), or FAIL (target higher)
     */
    public static Outcome resolve(ServerPlayer diviner, ServerPlayer target) {
        // Both bonuses return 0, so only racePoint decides. For example, 4 vs 3 gives SUCCESS, 3
        // vs 3 gives PARTIAL, and 2 vs 3 gives FAIL.
        int dp = getDivinationPower(diviner);
        int cp = getConcealmentPower(target);
        if (dp > cp)  return Outcome.SUCCESS;
        if (dp == cp) return Outcome.PARTIAL;
        return Outcome.FAIL;
    }
}
