/*
 * Lists saved gate waypoints in a centred panel, up to six rows at a time, each with Teleport and
 * Delete buttons, and sends those clicks to the server through PacketHandler by list index. render
 * draws rows starting at scrollOffset and records which button is under the mouse; mouseClicked
 * acts on those recorded indices, so clicks follow the last rendered frame. Waypoints outside
 * currentDim are tagged with their dimension and greyed unless crossDimAllowed is set. Deleting
 * also removes the entry from the screen's own list.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointData;
import de.solvibex.mevo.network.PacketHandler;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class WaypointListScreen extends Screen {

    /**
     * Deletions call remove on this list, so it must be mutable.
     */
    private final List<WaypointData> waypoints;
    private final int    currentMax;
    private final boolean crossDimAllowed;
    private final String currentDim;

    private static final int ENTRY_H    = 28;
    private static final int PANEL_W    = 260;
    private static final int C_BG       = 0xCC0A0A18;
    private static final int C_BORDER   = 0xFF8855FF;
    private static final int C_TITLE    = 0xFFAA88FF;
    private static final int C_WHITE    = 0xFFFFFFFF;
    private static final int C_GREY     = 0xFF666666;
    private static final int C_TELEPORT = 0xFF44AAFF;
    private static final int C_DELETE   = 0xFFFF4444;
    private static final int C_HOV_BG   = 0x33FFFFFF;

    private int hoveredTeleport = -1;
    private int hoveredDelete   = -1;
    private int scrollOffset    = 0;

    public WaypointListScreen(List<WaypointData> waypoints,
                               int currentMax,
                               boolean crossDimAllowed,
                               String currentDim) {
        super(Component.literal("Waypoints"));
        this.waypoints       = waypoints;
        this.currentMax      = currentMax;
        this.crossDimAllowed = crossDimAllowed;
        this.currentDim      = currentDim;
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        int cx = width / 2;

        int maxVisible = Math.min(6, waypoints.size());
        // Header 44, 28 per visible row and 8 bottom padding, e.g. 3 waypoints give 136; an empty
        // list still reserves one row for the notice.
        int panelH     = 44 + Math.max(1, maxVisible) * ENTRY_H + 8;
        int px         = cx - PANEL_W / 2;
        int py         = (height - panelH) / 2;

        g.fill(px, py, px + PANEL_W, py + panelH, C_BG);
        drawBorder(g, px - 1, py - 1, PANEL_W + 2, panelH + 2, C_BORDER);

        String title = "Summon: Gate";
        g.drawString(font, title, cx - font.width(title) / 2, py + 7, C_TITLE, false);

        String count = "Waypoints: " + waypoints.size() + "/" + currentMax;
        g.drawString(font, count, cx - font.width(count) / 2, py + 22, C_WHITE, false);

        if (waypoints.isEmpty()) {
            String empty = "No waypoints saved.";
            g.drawString(font, empty, cx - font.width(empty) / 2, py + 44, C_GREY, false);
            super.render(g, mx, my, pt);
            return;
        }

        hoveredTeleport = -1;
        hoveredDelete   = -1;

        int listY   = py + 38;
        // Subtracting scrollOffset keeps idx inside the list when fewer than six entries remain
        // past the offset.
        int visibleCount = Math.min(maxVisible, waypoints.size() - scrollOffset);

        for (int i = 0; i < visibleCount; i++) {
            int idx = scrollOffset + i;
            WaypointData wp = waypoints.get(idx);
            int ey   = listY + i * ENTRY_H;
            // Accessibility only changes colours here; both buttons are drawn on every row.
            boolean crossDim = !wp.dimensionKey().equals(currentDim);
            boolean accessible = !crossDim || crossDimAllowed;

            int nameColor = accessible ? C_WHITE : C_GREY;

            // The half-open vertical range means a boundary pixel highlights only the lower row.
            if (mx >= px && mx <= px + PANEL_W &&
                my >= ey && my < ey + ENTRY_H) {
                g.fill(px, ey, px + PANEL_W, ey + ENTRY_H, C_HOV_BG);
            }

            String name = wp.name();
            if (crossDim) name += " [" + shortDim(wp.dimensionKey()) + "]";
            g.drawString(font, name, px + 8, ey + 4, nameColor, false);

            String coords = wp.x() + ", " + wp.y() + ", " + wp.z();
            g.drawString(font, coords, px + 8, ey + 15, C_GREY, false);

            // Teleport spans 48 pixels from 100 before the panel's right edge, and Delete spans 40
            // from 48 before it, leaving 4 pixels between them and 8 at the edge.
            int tpX   = px + PANEL_W - 100;
            boolean tpHov = mx >= tpX && mx <= tpX + 48 &&
                            my >= ey + 4 && my < ey + 20;
            if (tpHov) hoveredTeleport = idx;
            g.fill(tpX, ey + 4, tpX + 48, ey + 20,
                    tpHov ? 0xFF2255AA : 0xFF113355);
            g.drawString(font, "Teleport", tpX + 3, ey + 7,
                    accessible ? C_TELEPORT : C_GREY, false);

            int delX = px + PANEL_W - 48;
            boolean delHov = mx >= delX && mx <= delX + 40 &&
                             my >= ey + 4 && my < ey + 20;
            if (delHov) hoveredDelete = idx;
            g.fill(delX, ey + 4, delX + 40, ey + 20,
                    delHov ? 0xFF661111 : 0xFF330808);
            g.drawString(font, "Delete", delX + 3, ey + 7, C_DELETE, false);
        }

        // Arrows appear only when rows are hidden above or below the visible window.
        if (scrollOffset > 0)
            g.drawString(font, "▲", cx - 4, listY - 10, C_GREY, false);
        if (scrollOffset + maxVisible < waypoints.size())
            g.drawString(font, "▼", cx - 4, listY + maxVisible * ENTRY_H + 2, C_GREY, false);

        super.render(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            if (hoveredTeleport >= 0) {
                WaypointData wp = waypoints.get(hoveredTeleport);
                // The index sent is the position in this list, counted from its start regardless
                // of scrolling.
                PacketHandler.sendGateToWaypoint(hoveredTeleport);
                onClose();
                return true;
            }
            // Hover state is stale once the list shrinks, so the index is re-checked
            if (hoveredDelete >= 0 && hoveredDelete < waypoints.size()) {
                PacketHandler.sendDeleteWaypoint(hoveredDelete);
                // Removed locally so the next frame shows the shorter list and updated count.
                waypoints.remove(hoveredDelete);
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The largest offset shows the last six entries, e.g. 10 waypoints allow offsets 0 to 4; a
        // scroll of one notch moves by one row.
        int max = Math.max(0, waypoints.size() - Math.min(6, waypoints.size()));
        scrollOffset = (int) Math.max(0, Math.min(max, scrollOffset - sy));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int mod) {
        // 256 is the GLFW escape key code; it closes the screen and returns without calling super.
        if (keyCode == 256) { onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, mod);
    }

    private static String shortDim(String dimKey) {
        // Drops the namespace and turns underscores into spaces, e.g. "minecraft:the_nether"
        // becomes "the nether"; keys without a colon are used whole.
        String path = dimKey.contains(":") ? dimKey.substring(dimKey.indexOf(':') + 1) : dimKey;
        return path.replace('_', ' ');
    }

    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x,         y,         x + w, y + 1,     c);
        g.fill(x,         y + h - 1, x + w, y + h,     c);
        g.fill(x,         y,         x + 1, y + h,     c);
        g.fill(x + w - 1, y,         x + w, y + h,     c);
    }
}
