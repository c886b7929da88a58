/*
 * Turns client jump-key presses into one of three server requests, checked in a fixed order:
 * dive-kick while in the dive-kick arc, ball-jump while rolling, and otherwise a jump-shift on an
 * airborne double tap if that ability is known. The two static fields carry the double-tap state
 * from one press to the next.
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

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class AirJumpClientHandler {

    private static boolean wasJumpPressed = false;
    private static long lastJumpTime = 0;
    private static final long DOUBLE_TAP_MS = 350;

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // No player exists before a world is joined, and the airborne check below needs one.
        if (mc.player == null) return;
        KeyMapping jumpKey = mc.options.keyJump;

        // Only process jump key presses
        if (event.getKey() != jumpKey.getKey().getValue()) return;
        // Only the initial press is handled. Held-key repeats and releases would otherwise count
        // as extra taps.
        if (event.getAction() != GLFW.GLFW_PRESS) return;

        // Dive-kick takes priority over rolling
        if (ClientMevoCache.isInDiveKickArc()) {
            PacketHandler.sendDiveKickJump();
            return;
        }

        // While rolling: any jump press queues a ball-jump
        if (ClientMevoCache.isRolling()) {
            PacketHandler.sendBallJump();
            return;
        }

        // Normal Jump Shift double-tap detection
        if (!ClientMevoCache.getKnownAbilities().contains("jump_shift_passive")) return;

        long now = System.currentTimeMillis();
        // Double-tap: two presses within DOUBLE_TAP_MS, and not on the ground
        if (wasJumpPressed && now - lastJumpTime < DOUBLE_TAP_MS && !mc.player.onGround()) {
            PacketHandler.sendJumpShift();
            wasJumpPressed = false;
        } else {
            wasJumpPressed = true;
            lastJumpTime = now;
        }
    }
}
