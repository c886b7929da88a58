// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.blaze3d.platform;

import net.minecraft.client.KeyMapping;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long getWindow() { return 0L; } // no native window here

    // GLFW.glfwGetKey of the stand-in (see StandInGlfw): GLFW_PRESS (1) while a key mapping bound to the key is held down.
    public static int keyState(long window, int key) {
        return KeyMapping.ALL.values().stream().anyMatch(m -> m.isDown() && m.getKey() == InputConstants.Type.KEYSYM.getOrCreate(key)) ? 1 : 0;
    }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
