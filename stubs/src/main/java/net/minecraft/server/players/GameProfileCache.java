// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

// Profiles of the players seen by this server.
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    public void add(GameProfile profile) { byId.put(profile.getId(), profile); }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
