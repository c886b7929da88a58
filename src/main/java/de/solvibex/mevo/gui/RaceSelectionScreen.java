/*
 * Presents a full-screen grid of race cards, three per row, and sends the chosen race id to the
 * server when a card is clicked. Race data must be given through setPendingRaces before the screen
 * is built, since the constructor turns each entry into a card record once. render recomputes card
 * positions every frame and records the card under the mouse; mouseClicked acts on that recorded
 * index. Escape is disabled and every click is consumed, and the screen closes itself only after a
 * pick.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.network.PacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RaceSelectionScreen extends Screen {

    private static final int CARD_W       = 120;
    private static final int CARD_H       = 100;
    private static final int CARD_PAD     = 12;
    private static final int CARDS_PER_ROW = 3;

    private static final int C_BG       = 0xEE0A0A18;
    private static final int C_CARD_BG  = 0xFF111122;
    private static final int C_CARD_HOV = 0xFF1A2244;
    private static final int C_BORDER   = 0xFF2255AA;
    private static final int C_WHITE    = 0xFFFFFFFF;
    private static final int C_GREY     = 0xFFAAAAAA;
    private static final int C_TITLE    = 0xFF88CCFF;

    private record RaceEntry(
        String id,
        String displayName,
        int    color,
        ResourceLocation icon
    ) {}

    private final List<RaceEntry> races = new ArrayList<>();
    private int hoveredIndex = -1;
    private int scrollOffset = 0;

    /**
     * Shared by all instances; setPendingRaces stores the given list by reference.
     */
    private static java.util.List<String[]> pendingRaces = new java.util.ArrayList<>();

    public static void setPendingRaces(java.util.List<String[]> list) {
        pendingRaces = list;
    }

    public RaceSelectionScreen() {
        super(Component.literal("Choose Your Race"));
        // Each entry is read as id, display name and colour hex string at indices 0 to 2.
        for (String[] entry : pendingRaces) {
            String id          = entry[0];
            String name        = entry[1];
            // Parsed as a long so eight-digit values with the top bit set still parse, e.g.
            // "#FFCC2222" becomes 0xFFCC2222 after the narrowing cast.
            int    color       = (int) Long.parseLong(entry[2].replace("#", ""), 16);
            // The icon path is the id with "mevo:" removed, e.g. "mevo:elf" maps to
            // textures/races/elf.png in the mevo namespace.
            ResourceLocation icon = ResourceLocation.fromNamespaceAndPath(
                "mevo", "textures/races/" + id.replace("mevo:", "") + ".png"
            );
            races.add(new RaceEntry(id, name, color, icon));
        }
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, C_BG);

        String title = "Choose Your Race";
        g.drawString(font, title, (width - font.width(title)) / 2, 20, C_TITLE, false);

        String sub = "Select the race you wish to begin as.";
        g.drawString(font, sub, (width - font.width(sub)) / 2, 34, C_GREY, false);

        // Reset each frame so a card counts as hovered only while the mouse is over it in the
        // current frame.
        hoveredIndex = -1;

        // Row width counts at most three cards, e.g. three or more races give 3 * 132 - 12 = 384
        // pixels, centred by startX; later rows share that left edge.
        int totalW = Math.min(races.size(), CARDS_PER_ROW) * (CARD_W + CARD_PAD) - CARD_PAD;
        int startX = (width  - totalW) / 2;
        int startY = 55;

        for (int i = 0; i < races.size(); i++) {
            int col = i % CARDS_PER_ROW;
            int row = i / CARDS_PER_ROW;
            int cx  = startX + col * (CARD_W + CARD_PAD);
            int cy  = startY + row * (CARD_H + CARD_PAD) - scrollOffset;

            boolean hov = mx >= cx && mx <= cx + CARD_W &&
                          my >= cy && my <= cy + CARD_H;
            if (hov) hoveredIndex = i;

            RaceEntry race = races.get(i);

            g.fill(cx, cy, cx + CARD_W, cy + CARD_H, hov ? C_CARD_HOV : C_CARD_BG);

            // A 4-pixel strip in the race colour tops each card, and hovering also switches the
            // border to that colour.
            g.fill(cx, cy, cx + CARD_W, cy + 4, race.color());

            drawBorder(g, cx - 1, cy - 1, CARD_W + 2, CARD_H + 2,
                    hov ? race.color() : C_BORDER);

            int iconX = cx + (CARD_W - 32) / 2;
            int iconY = cy + 12;
            try {
                // The 32x32 icon is centred horizontally; an exception while drawing it skips only
                // the icon.
                g.blit(race.icon(), iconX, iconY, 0.0F, 0.0F, 32, 32, 32, 32);
            } catch (Exception ignored) {}

            String name = race.displayName();
            g.drawString(font, name,
                    cx + (CARD_W - font.width(name)) / 2, cy + 52, race.color(), false);

            if (hov) {
                String hint = "Click to select";
                g.drawString(font, hint, cx + (CARD_W - font.width(hint)) / 2, cy + CARD_H - 14,
                        C_GREY, false);
            }
        }

        super.render(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0 && hoveredIndex >= 0 && hoveredIndex < races.size()) {
            String chosen = races.get(hoveredIndex).id();
            PacketHandler.sendSelectRace(chosen);
            onClose();
        }
        // Returns true for every click, even ones that select nothing, and never passes them to
        // super.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling down gives a negative sy, which raises the offset by 10 pixels per notch; only
        // the lower bound of 0 is enforced.
        scrollOffset = Math.max(0, scrollOffset - (int)(sy * 10));
        return true;
    }

    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x,         y,         x + w, y + 1,     c);
        g.fill(x,         y + h - 1, x + w, y + h,     c);
        g.fill(x,         y,         x + 1, y + h,     c);
        g.fill(x + w - 1, y,         x + w, y + h,     c);
    }
}
