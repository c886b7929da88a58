package de.solvibex.mevo.abilities.passive.blessings;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Earth Blessed race passive.
 * Registers the player's race_point tier with {@link EarthResistanceTracker}
 * while the passive is active.
 */
public class EarthBlessedPassive extends PassiveAbility {

    public EarthBlessedPassive(Set<String> allowedRaces) {
        super("earth_blessed_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        // The tier is stored as it stands at gain time.
        EarthResistanceTracker.register(player.getUUID(),
                player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
    }

    /**
     * Registering every tick also restores the entry if something deregistered the player while
     * the passive is still active.
     */
    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Update tier in case race_point changed at runtime
        EarthResistanceTracker.register(player.getUUID(),
                player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // After this, getResistanceTier returns 0 and isResistant returns false.
        EarthResistanceTracker.deregister(player.getUUID());
    }
}
