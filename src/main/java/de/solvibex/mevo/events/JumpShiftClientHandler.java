/*
 * Watches jump key presses on the client and, if the cached known abilities include
 * jump_shift_passive, sends a jump-shift packet when two presses come less than 350 ms apart while
 * the player is airborne. The static fields carry the first press across events.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Detects double-tap jump while in the air and fires a JumpShift packet.
 * Only active when the player knows jump_shift_passive.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class JumpShiftClientHandler {

    private static boolean wasJumpPressed  = false;
    private static long    lastJumpTime    = 0;
    private static final long DOUBLE_TAP_MS = 350;

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Known abilities are read from the client-side cache
        if (!ClientMevoCache.getKnownAbilities().contains("jump_shift_passive")) return;

        KeyMapping jumpKey = mc.options.keyJump;
        if (event.getKey() != jumpKey.getKey().getValue()) return;
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        long now = System.currentTimeMillis();

        // Example: presses at 1000 and 1300 ms give 300 < 350, a double tap; a press at 1400 ms
        // instead gives 400 and just becomes the new first press.
        if (wasJumpPressed && (now - lastJumpTime) < DOUBLE_TAP_MS) {
            if (!mc.player.onGround()) {
                PacketHandler.sendJumpShift();
                // Clearing the flag makes a third quick press start a new pair rather than fire
                // again.
                wasJumpPressed = false;
                return;
            }
        }

        wasJumpPressed = true;
        lastJumpTime   = now;
    }
}
