/*
 * Shows a centred panel with three edit boxes for X, Y and Z, sends the typed numbers through
 * PacketHandler.sendGateCoordinates, and then closes. init builds the boxes, render draws the
 * panel and labels under them, and keyPressed sends Enter to submit, Escape to onClose and Tab to
 * focus cycling. The label offsets in render match the box offsets in init.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Prompts for X / Y / Z coordinates of a Gate.
 * On Enter, sends the coordinates via {@link PacketHandler#sendGateCoordinates} then closes.
 * Escape closes the screen.
 */
public class GateCoordinatesScreen extends Screen {

    private EditBox xBox, yBox, zBox;

    private static final int BOX_W = 120;
    private static final int BOX_H =  20;

    // ── Colour constants ─────────────────────────────────────────────────────
    private static final int C_BG     = 0xCC0A0A18;
    private static final int C_BORDER = 0xFF8855FF;
    private static final int C_TITLE  = 0xFFAA88FF;
    private static final int C_LABEL  = 0xFF888888;

    public GateCoordinatesScreen() {
        super(Component.literal("Gate: Coordinates"));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Override to prevent the vanilla blur/overlay behind GUIs. */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* no background */ }

    // ── Layout ───────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        int cx = width / 2;
        int cy = height / 2;

        // The boxes are centred at cy - 26, cy and cy + 26; render draws the X/Y/Z labels at these
        // same offsets, so change both together.
        xBox = makeBox(cx, cy - 26, "X");
        yBox = makeBox(cx, cy,       "Y");
        zBox = makeBox(cx, cy + 26, "Z");

        addRenderableWidget(xBox);
        addRenderableWidget(yBox);
        addRenderableWidget(zBox);

        setInitialFocus(xBox);
    }

    private EditBox makeBox(int cx, int y, String placeholder) {
        EditBox box = new EditBox(font, cx - BOX_W / 2, y - BOX_H / 2, BOX_W, 20,
                Component.literal(placeholder));
        // The filter accepts "" and a lone "-", so submit must cope with both: empty becomes 0,
        // while "-" makes parseDouble throw.
        box.setMaxLength(10);
        // Optional leading minus, then digits only
        box.setFilter(s -> s.matches("-?\\d*"));
        return box;
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean charTyped(char c, int mod) {
        // A character goes to whichever box has focus, and falls back to the default handling when
        // no box consumes it.
        if (xBox.isFocused() && xBox.charTyped(c, mod)) return true;
        if (yBox.isFocused() && yBox.charTyped(c, mod)) return true;
        if (zBox.isFocused() && zBox.charTyped(c, mod)) return true;
        return super.charTyped(c, mod);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        int cx = width / 2;
        int cy = height / 2;
        int panelW = 180, panelH = 100;
        // The panel is 180×100 and centred, so with a 480×270 scaled screen cx = 240, cy = 135, px
        // = 150 and py = 85.
        int px = cx - panelW/2, py = cy - panelH/2;

        g.fill(px, py, px+panelW, py+panelH, C_BG);
        // The border sits one pixel outside the panel, so it never covers the background fill.
        drawBorder(g, px-1, py-1, panelW+2, panelH+2, C_BORDER);

        String title = "Gate: Coordinates";
        g.drawString(font, title, cx - font.width(title)/2, py+7, C_TITLE, false);

        // Axis labels to the left of each box
        g.drawString(font, "X", cx - BOX_W/2 - 14, cy - 26 - 4, C_LABEL, false);
        g.drawString(font, "Y", cx - BOX_W/2 - 14, cy      - 4, C_LABEL, false);
        g.drawString(font, "Z", cx - BOX_W/2 - 14, cy + 26 - 4, C_LABEL, false);

        String hint = "Press Enter to open gate";
        g.drawString(font, hint, cx - font.width(hint)/2, py + panelH - 12, C_LABEL, false);

        // Widgets are drawn last so the edit boxes appear on top of the panel.
        super.render(g, mx, my, pt);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Focus cycles X → Y → Z → X, and moves to X when no box has focus.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // Tab cycles between boxes
            if (xBox.isFocused())      { setFocused(yBox); }
            else if (yBox.isFocused()) { setFocused(zBox); }
            else                       { setFocused(xBox); }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void submit() {
        try {
            // If any box fails to parse, the exception skips both the send and the close, so the
            // player can edit the values.
            double x = xBox.getValue().isEmpty() ? 0 : Double.parseDouble(xBox.getValue());
            double y = yBox.getValue().isEmpty() ? 0 : Double.parseDouble(yBox.getValue());
            double z = zBox.getValue().isEmpty() ? 0 : Double.parseDouble(zBox.getValue());
            PacketHandler.sendGateCoordinates(x, y, z);
            onClose(); // Close entirely — return to world
        } catch (NumberFormatException ignored) {
            // Invalid input — boxes remain; player can fix them
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        // Four 1-pixel fills draw the top, bottom, left and right edges, all inside the w×h
        // rectangle.
        g.fill(x,       y,       x+w, y+1,   c);
        g.fill(x,       y+h-1,   x+w, y+h,   c);
        g.fill(x,       y,       x+1, y+h,   c);
        g.fill(x+w-1,   y,       x+w, y+h,   c);
    }
}
