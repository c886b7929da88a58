// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.UUID;

public interface MinecraftSessionService {
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
