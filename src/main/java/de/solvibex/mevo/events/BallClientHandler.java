/*
 * On the client, forwards each fresh press of the jump key to the server as a ball-jump packet
 * through PacketHandler, but only while a local player exists and the client-side cache reports
 * rolling. Other keys and key releases are ignored.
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
 * Fires sendBallJump() when jump is pressed, only while rolling.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class BallClientHandler {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Rolling state is read from the client-side cache
        if (!ClientMevoCache.isRolling()) return;

        KeyMapping jumpKey = mc.options.keyJump;
        // Only GLFW_PRESS passes, so the repeat events of a held jump key send no further packets.
        if (event.getKey() == jumpKey.getKey().getValue() && event.getAction() == GLFW.GLFW_PRESS) {
            PacketHandler.sendBallJump();
        }
    }
}
