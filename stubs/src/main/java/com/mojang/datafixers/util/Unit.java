// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
