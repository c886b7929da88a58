// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // As the game: an open screen gets the key first; key mappings only act without a screen; then InputEvent.Key.
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (minecraft.screen != null && action != GLFW.GLFW_RELEASE
                && minecraft.screen.keyPressed(key, scanCode, modifiers)) return;
        InputConstants.Key input = InputConstants.getKey(key, scanCode);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(input, false);
        } else if (minecraft.screen == null) {
            KeyMapping.set(input, true);
            KeyMapping.click(input);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
