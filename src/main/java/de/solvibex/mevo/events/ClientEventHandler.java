package de.solvibex.mevo.events;

import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.gui.KeyBindings;
import de.solvibex.mevo.gui.MevoOverlayScreen;
import de.solvibex.mevo.gui.PartyScreen;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class ClientEventHandler {

    // ── Hold-space flight toggle state ───────────────────────────────
    private static long spaceHeldSince = 0;
    private static boolean flightActive = false;
    private static final long HOLD_MS = 150; // hold for 150ms = toggle

    // ── Key input ─────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Don't process game bindings while a non-mevo screen is open
        if (mc.screen != null && !(mc.screen instanceof MevoOverlayScreen)) return;

        // Checked before the screen test below, so the same key also closes the overlay.
        if (KeyBindings.OPEN_OVERLAY.consumeClick()) {
            // Prevent opening overlay while in avatar form
            if (ClientMevoCache.isInAvatarForm()) return;
            if (mc.screen instanceof MevoOverlayScreen) mc.setScreen(null);
            else mc.setScreen(new MevoOverlayScreen());
            return;
        }

        if (mc.screen != null) return; // overlay screen open — skip
        if (!ClientMevoCache.hasRace()) return;

        ClientMevoCache.isInAvatarForm();

        // consumeClick runs first, so a press made while suppressed is used up, not kept for
        // later.
        if (KeyBindings.USE_ABILITY.consumeClick() && !ClientMevoCache.isSuppressed())
            PacketHandler.sendUseAbility();
        // Each binding is polled on every key event, so several can fire from one event.
        if (KeyBindings.CYCLE_SLOT_NEXT.consumeClick()) PacketHandler.sendCycleSlotForward();
        if (KeyBindings.CYCLE_SLOT_PREV.consumeClick()) PacketHandler.sendCycleSlotBackward();
        if (KeyBindings.CYCLE_SUB_NEXT.consumeClick()) PacketHandler.sendCycleSubAbilityNext();
        if (KeyBindings.CYCLE_SUB_PREV.consumeClick()) PacketHandler.sendCycleSubAbilityPrev();
        if (KeyBindings.RETURN_TO_BODY.consumeClick()) PacketHandler.sendReturnToBody();
        if (KeyBindings.OPEN_PARTY.consumeClick()) mc.setScreen(new PartyScreen());
    }

    // ── Flight toggle + per-tick movement input ──────────────────────
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || event.getEntity() != mc.player) return;
        // Losing the passive resets local flight state without sending a toggle.
        if (!ClientMevoCache.getKnownAbilities().contains("flight_passive")) {
            // Passive gone (e.g. lost mid-flight): flight ends on the client as on release
            spaceHeldSince = 0;
            flightActive = false;
            return;
        }

        // Use raw GLFW so flight works even while screens are open
        boolean spaceDown = GLFW.glfwGetKey(mc.getWindow().getWindow(), GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;

        // spaceHeldSince == 0 means "not held".
        if (spaceDown && spaceHeldSince == 0)
            spaceHeldSince = System.currentTimeMillis();
        else if (!spaceDown) {
            spaceHeldSince = 0;
            if (flightActive) {
                flightActive = false;
                PacketHandler.sendFlightToggle();
            }
        }

        // Toggles are sent only on changes: once when the hold reaches 150 ms, once on release.
        // The server therefore gets them in on/off pairs.
        if (!flightActive && spaceDown && spaceHeldSince > 0
                && System.currentTimeMillis() - spaceHeldSince >= HOLD_MS) {
            flightActive = true;
            PacketHandler.sendFlightToggle();
        }

        // If space released quickly (short tap), just reset
        if (!spaceDown && spaceHeldSince > 0 && !flightActive) {
            spaceHeldSince = 0;
        }

        // Send current WASD+input every 2 ticks while flying, or every tick while rolling.
        boolean shouldSendInput = (flightActive && mc.player.tickCount % 2 == 0)
                || ClientMevoCache.isRolling();
        if (shouldSendInput) {
            boolean fwd = mc.options.keyUp.isDown();
            boolean bwd = mc.options.keyDown.isDown();
            boolean lft = mc.options.keyLeft.isDown();
            boolean rgt = mc.options.keyRight.isDown();
            boolean shiftDown = mc.player.isShiftKeyDown();
            // spaceDown is the raw space state, not the jump binding.
            PacketHandler.sendFlightInput(fwd, bwd, lft, rgt, spaceDown, shiftDown);
        }
    }
}
