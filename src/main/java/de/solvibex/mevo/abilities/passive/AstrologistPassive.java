package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DomainStarrySkyAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Astrologist passive that reduces mana costs of abilities used under a starry sky.
 * 20% mana cost reduction when under a starry sky.
 */
public class AstrologistPassive extends PassiveAbility {

    public AstrologistPassive(Set<String> allowedRaces) {
        super("astrologist_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
    }

    /**
     * Get the mana cost multiplier if player is under starry sky.
     * @return 0.8 (20% reduction) if has passive and under starry sky, 1.0 otherwise
     */
    public static float getManaCostMultiplier(ServerPlayer player, ServerLevel level) {
        // The result multiplies a cost, so 50 mana becomes 40 under a starry sky. Players without
        // the passive skip the sky lookup.
        if (!hasPassive(player)) return 1.0f;
        if (DomainStarrySkyAbility.isUnderStarrySky(player, level)) {
            return 0.8f; // 20% reduction
        }
        return 1.0f;
    }

    private static boolean hasPassive(ServerPlayer player) {
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // This must match the id passed to super in the constructor.
        return data.knowsAbility("astrologist_passive");
    }
}
