/*
 * A name-entry screen over the running game. init creates the text box on each open or resize, and
 * keyPressed reads it on Enter. render draws a panel and two lines of text, then lets super.render
 * draw the box on top.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Prompts for the name of the player to divine.
 * On Enter, sends the name via {@link PacketHandler#sendSubmitDivination} then closes.
 * Escape closes the screen.
 */
public class DivinationInputScreen extends Screen {

    /**
     * Created in init, so it is set before any key or character event reaches the screen.
     */
    private EditBox nameBox;

    private static final int BOX_W = 140;

    /**
     * These are ARGB colours. C_BG's alpha is below FF, so the panel is translucent.
     */
    private static final int C_BG     = 0xCC0A0A18;
    private static final int C_TITLE  = 0xFFAA88FF;
    private static final int C_LABEL  = 0xFF888888;

    public DivinationInputScreen() {
        super(Component.literal("Divination"));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Left empty so super.render draws no dimming over the world around the panel.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* no background */ }

    @Override
    protected void init() {
        // The box is centred horizontally: with BOX_W 140 on a 400-wide screen it starts at x 130.
        // It is 20 tall, starting 10 above the centre line.
        nameBox = new EditBox(font, width / 2 - BOX_W / 2, height / 2 - 10, BOX_W, 20,
                Component.literal("Player name"));
        // Caps input at 16 characters.
        nameBox.setMaxLength(16);
        addRenderableWidget(nameBox);
        // Initial focus lets typing go straight into the box without a click.
        setInitialFocus(nameBox);
    }

    @Override
    public boolean charTyped(char c, int mod) {
        // Characters go to the box while it has focus. Otherwise the default handling applies.
        if (nameBox.isFocused() && nameBox.charTyped(c, mod)) return true;
        return super.charTyped(c, mod);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        int cx = width / 2;
        int cy = height / 2;
        // The 180x80 panel is filled before super.render, so the text box appears on top of it.
        g.fill(cx - 90, cy - 40, cx + 90, cy + 40, C_BG);

        String title = "Divination: whom do you seek?";
        g.drawString(font, title, cx - font.width(title) / 2, cy - 32, C_TITLE, false);
        String hint = "Press Enter to divine";
        g.drawString(font, hint, cx - font.width(hint) / 2, cy + 26, C_LABEL, false);

        super.render(g, mx, my, pt);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Spaces are trimmed before the empty check, so a box holding only spaces sends
            // nothing.
            String name = nameBox.getValue().trim();
            if (!name.isEmpty()) {
                PacketHandler.sendSubmitDivination(name);
                onClose();
            }
            // Enter is consumed even when nothing is sent, and the screen stays open for another
            // try.
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
