package de.solvibex.mevo.world.dreaming;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Defines which races and abilities allow a player to break blocks (and keep drops) in The Dreaming.
 */
public class DreamingWhitelist {

    // Active vital ability ResourceLocation paths (without namespace prefix)
    public static final Set<String> ALLOWED_ABILITIES = new HashSet<>();

    // Passive vital ability ResourceLocation paths
    public static final Set<String> ALLOWED_PASSIVES = new HashSet<>();

    // Race ids that are always allowed
    public static final Set<String> ALLOWED_RACES = new HashSet<>();

    /**
     * Returns true if the player is allowed to interact with blocks in The Dreaming.
     * Rules:
     *   - Whitelisted race → always allowed
     *   - Otherwise allowed only if at least one known ability matches the ability or passive whitelist
     */
    public static boolean isAllowed(ServerPlayer player) {
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Whitelisted race → always allowed
        String raceId = data.getRaceId();
        // Race is checked first, so a whitelisted race needs no ability.
        if (ALLOWED_RACES.contains(raceId)) {
            return true;
        }

        // Otherwise only whitelisted abilities/passives grant access
        for (String id : data.getKnownAbilities()) {
            // Only the part before the first colon is dropped: "ns:path" becomes "path". An id
            // without a colon is used as is.
            String stripped = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
            // Both whitelists hold bare paths, so one stripped id is checked against either.
            if (ALLOWED_ABILITIES.contains(stripped) ||
                ALLOWED_PASSIVES.contains(stripped)) {
                return true;
            }
        }
        // No whitelisted race and no matching ability means no breaking and no drops.
        return false;
    }

    private DreamingWhitelist() {}
}
