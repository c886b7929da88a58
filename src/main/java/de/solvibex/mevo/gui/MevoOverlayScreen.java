package de.solvibex.mevo.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.race.EvolutionPath;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Main HUD overlay.
 *
 * Left panel:
 *   - Race icon + name + point dots
 *   - Passives — 1 row icon + name per entry, scroll if > 2
 *   - Evolution paths with hover tooltip (icon + race + description)
 *   - ABILITIES / ▼  button
 *
 * Abilities panel (when button open):
 *   - Selectable abilities — 1 row each: icon + name, fixed height, scroll
 *   - Equipped slots pinned to bottom, 5 + 5 layout
 *   - Left-click empty slot      → select it for next cast
 *   - Right-click slot           → remove ability from slots (clears it)
 *
 * Drag & drop:
 *   - Drag ability from list or slot → on release it is assigned to the first empty slot
 */
public class MevoOverlayScreen extends Screen {

    // ── Layout ────────────────────────────────────────────────────
    private static final int PANEL_W      = 200;
    private static final int PANEL_PAD    = 10;
    /**
     * The abilities panel is drawn PANEL_W wide while slot sizing uses AB_W, so the two must stay
     * equal (both 200) or the centred slot rows stop fitting the drawn panel.
     */
    private static final int AB_W         = 200;
    private static final int AB_PAD       = 8;
    private static final int ICON_TEX     = 32;   // textured PNG size
    private static final int ICON_LIST    = 32;   // ability list — full size like slots
    /** Ability list row height — icon(32) + 2px pad top. */
    private static final int ROW_H        = 34;

    // 5 slots per row, 2 rows, 3px gap between slots
    private static final int SLOT_PAD          = 3;
    private static final int SLOTS_PER_ROW     = 5;
    private static final int SLOT_ROWS         = 2;

    // Passive rows: icon size, row height, max visible rows
    private static final int PASSIVE_ICON  = 24;
    private static final int PASSIVE_ROW_H   = 28;
    private static final int PASSIVE_MAX_V = 2;

    // ── Colours ───────────────────────────────────────────────────
    private static final int C_BG      = 0xCC0D0D1A;
    private static final int C_BORDER  = 0xFF2255AA;
    private static final int C_WHITE   = 0xFFFFFFFF;
    private static final int C_GREY    = 0xFFAAAAAA;
    private static final int C_BLUE    = 0xFF4488FF;
    private static final int C_DIVIDER = 0xFF2A2A4A;
    private static final int C_BTN     = 0xFF1A3355;
    private static final int C_BTN_HOV = 0xFF2255AA;
    private static final int C_BTN_TXT = 0xFFCCDDFF;
    private static final int C_ROW_HOV = 0x331166FF;
    private static final int C_SLOT_BG  = 0xFF111122;
    private static final int C_SLOT_SEL = 0xFF2255AA;
    private static final int C_NUM      = 0xFF666688;

    // ── Panel geometry (recalculated in init and render) ──────────
    private int panelX, panelY, panelH;
    private int abPanelX, abPanelY, abPanelH;

    // ── State ─────────────────────────────────────────────────────
    private boolean abOpen = false;
    private boolean btnHovered = false;
    private int scroll = 0;              // ability list scroll
    private int evoScroll        = 0;    // evolution path scroll
    private int passiveScroll    = 0;    // passive scroll
    private String  hoveredEvoTargetId = "";
    private int     evoSectionH        = 60;

    // Drag & drop state
    private boolean dragging        = false;
    private String  dragId          = "";   // ability being dragged
    private int     dragSrcSlot     = -1;   // source slot index (-1 = from ability list)
    private double  dragX, dragY;           // current drag cursor position

    // Hovered ability for tooltip
    private String hoveredAbilityId = "";

    public MevoOverlayScreen() {
        super(Component.translatable("mevo.screen.overlay"));
    }

    /**
     * The game keeps running in singleplayer while this overlay is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * This is left empty so the world stays visible behind the panels, with no dimmed backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    // ── Slot geometry helpers ─────────────────────────────────────

    /** Slot size derived from the abilities panel width, clamped to 20..40px. */
    private int slotSize() {
        // Example: 4 gaps * 3 = 12 and 200 - 16 - 12 = 172, so 172 / 5 = 34px, which is inside the
        // 20..40 clamp.
        int totalPad = SLOT_PAD * (SLOTS_PER_ROW - 1);   // 4 * 3 = 12
        int available = AB_W - AB_PAD * 2 - totalPad;     // 200 - 16 - 12 = 172
        return Math.min(40, Math.max(20, available / SLOTS_PER_ROW)); // 34px on 200px wide panel
    }

    /** Total height the slots section needs. */
    private int slotsSectionH() {
        int ss = slotSize();
        // Example: with 34px slots, 12 + 2 * 34 + 3 = 83px.
        return 12 + SLOT_ROWS * ss + SLOT_PAD;   // label + two rows + gap
    }

    /** Height of the passives section. */
    private int passiveSectionH() {
        // Example: 12 + 2 * 28 + 2 = 70px. recalc adds 10 to this, giving 80px.
        return 12 + PASSIVE_MAX_V * PASSIVE_ROW_H + 2; // label + max_visible rows + spacing
    }

    @Override
    protected void init() {
        super.init();
        recalc();
    }

    private void recalc() {
        // Evolution section gets all remaining space after fixed sections
        int maxH = height - 40;

        // Fixed sections:
        // 10px  top pad
        // 50px  race header (icon+name+dots+mana)
        //  9px  divider
        // passiveH = 10 padding + 70 (Label + 2*28 rows + 2 spacing) = 80px
        //  9px  divider
        // 12px  EVOLUTION label
        //  9px  divider (before button)
        // 32px  ABILITIES button area
        int raceH   = 50;
        int passiveH = passiveSectionH() + 10; // extra padding below the passive rows
        int buttonH = 32;

        // Example: 10 + 50 + 9 + 80 + 9 + 12 + 9 + 32 = 211px is reserved for the fixed sections.
        // With height 300, maxH is 260, evoSpace is 49, panelH is 260 and panelY is (300 - 260) /
        // 2 - 5 = 15.
        int fixedH = 10 + raceH + 9 + passiveH + 9 + 12 + 9 + buttonH;

        // Evo section is flexible — fill remaining space up to maxH
        int evoSpace = Math.max(20, maxH - fixedH);

        // panelH never exceeds maxH, but the floor of 120 below can still make it taller than maxH
        // on very short screens.
        panelH = Math.min(fixedH + evoSpace, maxH);
        panelH = Math.max(panelH, 120);
        panelY = (height - panelH) / 2 - 5; // slightly above centre

        // Store evo visible rows count for scroll calculation
        evoSectionH = evoSpace; // store available space for evo

        int centerX = width / 2;
        if (abOpen) {
            // Opening places the overlay 3px right of centre and the 200px abilities pane 3px left
            // of it, leaving a 6px gap. Example: width 400 puts the overlay at 203 and the pane at
            // -3 + 200 - 200... that is, at 400/2 - 200 - 3 = -3 + 0 = 197 - 200 = -3.
            panelX     = centerX + 3;               // overlay sticks right of middle
            abPanelX   = centerX - PANEL_W - 3;     // abilities pane opens to the left
        } else {
            panelX     = centerX - PANEL_W / 2;     // overlay centered when closed
            // abilities pane position left of the overlay (not drawn while closed)
            abPanelX   = panelX - PANEL_W - 6;
        }
        abPanelH   = panelH;
        abPanelY   = panelY;
    }

    // ── Render ────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Geometry is recomputed every frame, not just in init, because toggling abOpen moves both
        // panels and init does not run again on that toggle.
        recalc();

        g.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, C_BG);
        border(g, panelX - 1, panelY - 1, PANEL_W + 2, panelH + 2, C_BORDER);

        int y = panelY + PANEL_PAD;
        y = drawRace(g, y);
        y = divider(g, y);
        y = drawPassives(g, y, mx, my);
        y = divider(g, y);
        y = drawEvo(g, y, mx, my);
        drawAbilitiesButton(g, y, mx, my);
        if (abOpen) drawAbilitiesPanel(g, mx, my);

        if (dragging && !dragId.isEmpty()) {
            // The drag icon is drawn after both panels so it stays on top, centred on the cursor.
            g.blit(abTex(dragId), (int) dragX - ICON_TEX / 2, (int) dragY - ICON_TEX / 2,
                    0, 0, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
        }

        super.render(g, mx, my, pt);
    }

    // ── Left panel: race info ─────────────────────────────────────

    private int drawRace(GuiGraphics g, int y) {
        int x = panelX + PANEL_PAD;

        // Race icon top-right
        ResourceLocation raceIcon = RaceRegistry.getRace(ClientMevoCache.getRaceId())
                .map(de.solvibex.mevo.race.Race::getIconTexture).orElse(null);
        if (raceIcon != null) {
            g.blit(raceIcon, panelX + PANEL_W - PANEL_PAD - ICON_TEX, y - 2, 0, 0, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
        }

        String name = Component.translatable("mevo.race." + strip(ClientMevoCache.getRaceId())).getString();
        g.drawString(font, name, x, y, ClientMevoCache.getRaceColor(), false);
        y += 12;

        StringBuilder dots = new StringBuilder();
        int pt = ClientMevoCache.getRacePoint();
        // This always draws seven dots. Example: pt 3 gives "● ● ● ○ ○ ○ ○". Values above 7 fill
        // every dot, and values of 0 or below leave every dot empty.
        for (int i = 1; i <= 7; i++) dots.append(i <= pt ? "● " : "○ ");
        g.drawString(font, dots.toString().trim(), x, y, C_GREY, false);
        y += 12;

        g.drawString(font, "Mana: " + ClientMevoCache.getCurrentMana() + " / " + ClientMevoCache.getMaxMana(),
                x, y, C_BLUE, false);
        return y + 16;
    }

    // ── Passives section ──────────────────────────────────────────

    private int drawPassives(GuiGraphics g, int y, int mx, int my) {
        int x = panelX + PANEL_PAD;

        // 1. Draw label
        g.drawString(font, "PASSIVES", x, y, C_GREY, false);
        y += 12;

        // Calculate max height for 2 rows + spacing
        int sectionBottom = y + (PASSIVE_MAX_V * PASSIVE_ROW_H) + 2;

        List<String> passives = getPassives();
        if (passives.isEmpty()) {
            g.drawString(font, "  None", x + 4, y, C_GREY, false);
            return sectionBottom;
        }

        int maxScroll = Math.max(0, passives.size() - PASSIVE_MAX_V);
        // Re-clamping every frame keeps the offset valid if the known-ability list shrank since
        // the last scroll.
        passiveScroll = Math.max(0, Math.min(passiveScroll, maxScroll));

        // Scroll up arrow
        if (passiveScroll > 0) {
            g.drawString(font, "▲", panelX + PANEL_W - 10 - 8, y - 10, C_GREY, false);
        }

        int drawCount = Math.min(PASSIVE_MAX_V, passives.size() - passiveScroll);
        String hoveredPassiveId = "";

        for (int i = 0; i < drawCount; i++) {
            String id = passives.get(passiveScroll + i);
            int rowY = y + i * PASSIVE_ROW_H;

            // Track hovered row for tooltip
            boolean hov = mx >= panelX && mx <= panelX + PANEL_W
                       && my >= rowY && my < rowY + PASSIVE_ROW_H;
            if (hov) hoveredPassiveId = id;
            

            // Scale the 32px texture down to the passive icon size
            PoseStack pose = g.pose();
            pose.pushPose();
            float scale = (float) PASSIVE_ICON / ICON_TEX; // 24/32 = 0.75
            pose.translate(x + 4, rowY, 0);
            pose.scale(scale, scale, 1.0f);
            g.blit(abTex(id), 0, 0, 0, 0, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);
            pose.popPose();

            String passiveName = Component.translatable("mevo.ability." + strip(id)).getString();
            // Centres the text on the icon. With a 9px font line, the text sits 7px below rowY.
            int textY = rowY + (PASSIVE_ICON - font.lineHeight) / 2;
            g.drawString(font, passiveName, x + 4 + PASSIVE_ICON + 4, textY, C_WHITE, false);
        }

        if (!hoveredPassiveId.isEmpty()) {
            // The tooltip is drawn inside the passive pass, so sections rendered after it can
            // paint over it.
            renderTooltip(g, hoveredPassiveId, mx, my);
        }

        // Scroll down arrow
        if (passiveScroll < maxScroll) {
            g.drawString(font, "▼", panelX + PANEL_W - 10 - 8, y + (PASSIVE_MAX_V * PASSIVE_ROW_H), C_GREY, false);
        }

        return sectionBottom;
    }

    // ── Evolution paths with tooltip ──────────────────────────────

    private int drawEvo(GuiGraphics g, int y, int mx, int my) {
        int x = panelX + PANEL_PAD;
        g.drawString(font, "EVOLUTION", x, y, C_GREY, false);
        y += 12;

        List<EvolutionPath> paths = RaceRegistry.getRace(ClientMevoCache.getRaceId())
                .map(de.solvibex.mevo.race.Race::getEvolutionPaths).orElse(java.util.List.of());

        if (paths.isEmpty()) {
            g.drawString(font, "  Max Tier", x + 4, y, C_GREY, false);
            return y + 14;
        }

        int itemH = 20;
        int maxVisible = Math.max(2, evoSectionH / itemH);
        int maxScroll = Math.max(0, paths.size() - maxVisible);
        evoScroll = Math.min(evoScroll, maxScroll);

        // Scroll up arrow
        if (evoScroll > 0) {
            g.drawString(font, "▲", panelX + PANEL_W - 10 - 8, y - 10, C_GREY, false);
        }

        int startY = y;
        hoveredEvoTargetId = "";

        for (int i = evoScroll; i < Math.min(paths.size(), evoScroll + maxVisible); i++) {
            EvolutionPath path = paths.get(i);
            String targetId = path.getTargetRaceId();
            String targetName = RaceRegistry.getRace(targetId)
                    .map(r -> r.getDisplayName().getString()).orElse(targetId);

            boolean rowHov = mx >= panelX && mx <= panelX + PANEL_W
                          && my >= y - 2 && my < y + itemH - 2;
            if (rowHov) {
                g.fill(panelX, y - 2, panelX + PANEL_W, y + itemH - 2, C_ROW_HOV);
                hoveredEvoTargetId = targetId;
            }

            // Race icon (small)
            ResourceLocation icon = RaceRegistry.getRace(targetId)
                    .map(de.solvibex.mevo.race.Race::getIconTexture).orElse(null);
            if (icon != null) {
                g.blit(icon, x + 4, y - 1, 0, 0, 16, 16, 16, 16);
            }

            g.drawString(font, "→ " + targetName, x + 4 + (icon != null ? 20 : 0), y + 3, C_WHITE, false);

            y += itemH;
        }

        // Scroll down arrow
        if (evoScroll < maxScroll) {
            g.drawString(font, "▼", panelX + PANEL_W - 10 - 8, y, C_GREY, false);
        }

        // Tooltip panel
        if (!hoveredEvoTargetId.isEmpty()) {
            String raceKey = "mevo.race." + strip(hoveredEvoTargetId);
            String descKey = raceKey + ".description";
            String desc    = Component.translatable(descKey).getString();
            // Only show tooltip if we have a translation
            if (!desc.equals(descKey)) {
                renderEvoTooltip(g, desc, mx, my);
            }
        }

        // The section advances by the full reserved height however many paths are drawn, so the
        // ABILITIES button stays at a fixed position while scrolling. The empty-path branch above
        // returns early instead, which moves the button up.
        return startY + evoSectionH; // section always takes the height reserved in recalc
    }

    // ── ABILITIES button + list ────────────────────────────────────

    private void drawAbilitiesButton(GuiGraphics g, int y, int mx, int my) {
        y += 18; // spacing above button
        int x   = panelX + PANEL_PAD;
        int w   = PANEL_W - PANEL_PAD * 2;
        int h   = 18;
        // The edges are inclusive on all sides, so the bottom and right pixel rows also count as
        // hovering the button.
        btnHovered = mx >= x && mx <= x + w && my >= y && my <= y + h;
        g.fill(x, y, x + w, y + h, btnHovered ? C_BTN_HOV : C_BTN);
        String label = abOpen ? "▲ ABILITIES" : "▼ ABILITIES";
        g.drawString(font, label, x + (w - font.width(label)) / 2, y + 5, C_BTN_TXT, false);
    }

    private void drawAbilitiesPanel(GuiGraphics g, int mx, int my) {
        g.fill(abPanelX, abPanelY, abPanelX + PANEL_W, abPanelY + abPanelH, C_BG);
        border(g, abPanelX - 1, abPanelY - 1, PANEL_W + 2, abPanelH + 2, C_BORDER);

        int ss      = slotSize();
        int slotsH  = slotsSectionH();

        // Ability list fills the space above the slots section
        // Each ability row: 1 line icon + name
        int listAreaH = abPanelH - AB_PAD - 12 - AB_PAD - slotsH - AB_PAD;
        // This list-area formula is repeated in mouseScrolled and listRowAt, and all three must
        // match. Example: abPanelH 260 gives 260 - 8 - 12 - 8 - 83 - 8 = 141, which fits 141 / 34
        // = 4 rows. The result is never below one row, even on a tiny screen.
        int maxRows   = Math.max(1, listAreaH / ROW_H);   // how many rows fit

        int y = abPanelY + AB_PAD;

        // ── Ability list ──────────────────────────────────────────
        g.drawString(font, "KNOWN ABILITIES", abPanelX + AB_PAD, y, C_GREY, false);
        y += 12;

        hoveredAbilityId = "";

        List<String> abilities = getSelectableAbilities();
        int visEnd = Math.min(abilities.size(), scroll + maxRows);
        for (int i = scroll; i < visEnd; i++) {
            String id   = abilities.get(i);
            int    rowY = y + (i - scroll) * ROW_H;

            boolean hov = mx >= abPanelX && mx <= abPanelX + PANEL_W
                       && my >= rowY && my < rowY + ROW_H;
            if (hov) {
                g.fill(abPanelX, rowY, abPanelX + PANEL_W, rowY + ROW_H, C_ROW_HOV);
                hoveredAbilityId = id;
            }

            // Icon at full texture size
            g.blit(abTex(id), abPanelX + AB_PAD, rowY + 2,
                    0, 0, ICON_TEX, ICON_TEX, ICON_TEX, ICON_TEX);

            // Name vertically centred next to icon
            g.drawString(font, fmt(id),
                    abPanelX + AB_PAD + ICON_TEX + 4,
                    rowY + ROW_H / 2 - 4, C_WHITE, false);
        }
        
        if (scroll > 0) {
            g.drawString(font, "▲", abPanelX + PANEL_W / 2 - 4, y - 10, C_GREY, false);
        }
        if (visEnd < abilities.size()) {
            g.drawString(font, "▼", abPanelX + PANEL_W / 2 - 4, y + maxRows * ROW_H, C_GREY, false);
        }

        // ── Equipped slots — pinned to bottom ─────────────────────
        int slotsTopY = abPanelY + abPanelH - AB_PAD - slotsH;
        g.drawString(font, "EQUIPPED SLOTS", abPanelX + AB_PAD, slotsTopY, C_GREY, false);
        slotsTopY += 12;

        int selSlot = ClientMevoCache.getSelectedSlot();
        for (int row = 0; row < SLOT_ROWS; row++) {
            int rowStartSlot = row * SLOTS_PER_ROW;
            // Ten slots are fixed here and in firstEmptySlot. SLOTS_PER_ROW * SLOT_ROWS must stay
            // at 10.
            int rowEndSlot   = Math.min(rowStartSlot + SLOTS_PER_ROW, 10);
            int slotsInRow   = rowEndSlot - rowStartSlot;
            int totalW       = slotsInRow * ss + (slotsInRow - 1) * SLOT_PAD;
            // Example: 5 * 34 + 4 * 3 = 182px of slots are centred in 200px, so the row starts 9px
            // in from the panel edge.
            int startX       = abPanelX + (PANEL_W - totalW) / 2;
            int rowY         = slotsTopY + row * (ss + SLOT_PAD);

            for (int i = rowStartSlot; i < rowEndSlot; i++) {
                int col = i - rowStartSlot;
                int sx  = startX + col * (ss + SLOT_PAD);
                String sid = ClientMevoCache.getEquippedSlot(i);
                boolean sel = (i == selSlot);

                g.fill(sx, rowY, sx + ss, rowY + ss, sel ? C_SLOT_SEL : C_SLOT_BG);
                border(g, sx - 1, rowY - 1, ss + 2, ss + 2,
                        sel ? ClientMevoCache.getRaceColor() : 0xFF333355);

                // Icon — scales too, leave 2px margin
                if (sid != null && !sid.isEmpty()) {
                    int iconSz = ss - 4;
                    g.blit(abTex(sid), sx + 2, rowY + 2,
                            0, 0, iconSz, iconSz, ICON_TEX, ICON_TEX);
                }

                // Slot number top-left
                g.drawString(font, String.valueOf(i + 1), sx + 2, rowY + 2, sel ? C_WHITE : C_NUM, false);

                // Hover tooltip for equipped slot
                if (sid != null && !sid.isEmpty()
                        && mx >= sx && mx <= sx + ss && my >= rowY && my <= rowY + ss) {
                    // Slot hover is checked after the list rows, so it overrides any list hover
                    // when choosing the tooltip. The reset earlier in the method clears the id
                    // every frame.
                    hoveredAbilityId = sid;
                }
            }
        }

        // Ability tooltip (list hover or equipped slot hover)
        if (!hoveredAbilityId.isEmpty()) {
            renderTooltip(g, hoveredAbilityId, mx, my);
        }
    }

    /** Multi-line tooltip for evolution paths. */
    private void renderEvoTooltip(GuiGraphics g, String desc, int mx, int my) {
        // The regex "\\n" matches a newline character, the same split renderTooltip gets with a
        // literal "\n".
        String[] lines = desc.split("\\n"); // one tooltip line per newline
        
        int maxW = 0;
        for (String line : lines) maxW = Math.max(maxW, font.width(line));
        int tipW = maxW + 12;
        int tipH = 6 + lines.length * (font.lineHeight + 1);

        // The tooltip is placed above and to the right of the cursor by preference. It flips to
        // the left if it would pass the right edge, and drops below the cursor if it would pass
        // the top.
        int tipX = mx + 8, tipY = my - tipH - 4;
        if (tipX + tipW > width)    tipX = mx - tipW - 4;
        if (tipY < 0)               tipY = my + 12;

        g.fill(tipX, tipY, tipX + tipW, tipY + tipH, 0xDD0A0A18);
        border(g, tipX - 1, tipY - 1, tipW + 2, tipH + 2, C_BORDER);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(font, lines[i], tipX + 6, tipY + 4 + i * (font.lineHeight + 1), C_GREY, false);
        }
    }

    /** Multi-line tooltip for abilities. */
    private void renderTooltip(GuiGraphics g, String abilityId, int mx, int my) {
        String name = fmt(abilityId);
        String descKey = "mevo.ability." + strip(abilityId) + ".description";
        String desc = Component.translatable(descKey).getString();
        // Hide description if it's just a missing translation key
        if (desc.equals(descKey)) desc = "";

        String[] lines = desc.isEmpty() ? new String[0] : desc.split("\n");
        int maxW = font.width(name);
        for (String line : lines) maxW = Math.max(maxW, font.width(line));

        int tipW = maxW + 12;
        // Example: a name plus two description lines gives 8 + 9 + 2 + 2 * 10 = 39px. With no
        // description the height is just 8 + 9 = 17px.
        int tipH = 8 + font.lineHeight + (lines.length > 0 ? 2 + lines.length * (font.lineHeight + 1) : 0);

        int tipX = mx + 8, tipY = my - tipH - 4;
        if (tipX + tipW > width)    tipX = mx - tipW - 4;
        if (tipY < 0)               tipY = my + 12;

        g.fill(tipX, tipY, tipX + tipW, tipY + tipH, 0xDD0A0A18);
        border(g, tipX - 1, tipY - 1, tipW + 2, tipH + 2, C_BORDER);
        g.drawString(font, name, tipX + 6, tipY + 5, C_WHITE, false);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(font, lines[i], tipX + 6, tipY + 5 + font.lineHeight + 2 + i * (font.lineHeight + 1), C_GREY, false);
        }
    }

    // ── Input ─────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // btnHovered was set during the last render, so this hit test uses the button position
        // from the previous frame. The toggle is checked before any slot or list handling, so a
        // click on the button never also starts a drag.
        if (btnHovered) { abOpen = !abOpen; return true; }
        if (abOpen) {
            // Right-click slot → clear it
            if (btn == 1) {
                int slot = slotAt(mx, my);
                // A right-click clears the slot whether or not it holds an ability, and it is
                // handled before any left-click logic.
                if (slot >= 0) { PacketHandler.sendClearSlot(slot); return true; }
            }

            if (btn == 0) {
                // Left-click list row → begin drag
                int row = listRowAt(mx, my);
                if (row >= 0) {
                    List<String> ab = getSelectableAbilities();
                    if (row < ab.size()) {
                        dragging    = true;
                        dragId      = ab.get(row);
                        dragSrcSlot = -1;
                        dragX = mx; dragY = my;
                        return true;
                    }
                }
                // Left-click equipped slot → begin drag, or select if empty
                int slot = slotAt(mx, my);
                // The list rows are tested before the slots, so a click inside the list area never
                // reaches slot handling.
                if (slot >= 0) {
                    String sid = ClientMevoCache.getEquippedSlot(slot);
                    if (sid != null && !sid.isEmpty()) {
                        dragging    = true;
                        dragId      = sid;
                        dragSrcSlot = slot;
                        dragX = mx; dragY = my;
                        return true;
                    } else {
                        // Empty slot → select it
                        PacketHandler.sendSelectSlot(slot);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // This only updates the cursor. Where the ability lands is decided on release, not by the
        // drop position.
        if (dragging) { dragX = mx; dragY = my; return true; }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        if (dragging) {
            if (!dragId.isEmpty()) {
                // Assign the dragged ability to the first empty slot
                int targetSlot = firstEmptySlot();
                if (targetSlot >= 0) {
                    PacketHandler.sendAssignAbilityToSlot(dragId, targetSlot);
                }
            } else if (dragSrcSlot >= 0) {
                // Dragging from slot → clear the source slot
                PacketHandler.sendClearSlot(dragSrcSlot);
            }
            // Drag state is reset on every release while dragging, even when no packet was sent.
            dragging = false; dragId = ""; dragSrcSlot = -1;
            return true;
        }
        return super.mouseReleased(mx, my, btn);
    }

    /** Returns the first currently empty slot index, or -1 if all are full. */
    private int firstEmptySlot() {
        for (int i = 0; i < 10; i++) {
            String s = ClientMevoCache.getEquippedSlot(i);
            if (s == null || s.isEmpty()) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Overview panel: scroll passives, or evolution paths if passives can't scroll
        if (mx >= panelX && mx <= panelX + PANEL_W && my >= panelY && my <= panelY + panelH) {
            List<String> passives = getPassives();
            int maxScroll = Math.max(0, passives.size() - PASSIVE_MAX_V);
            // The evolution list scrolls only when the passives neither can scroll nor are
            // scrolled. As long as there are more than two passives, the wheel over the overview
            // panel moves the passives.
            if (maxScroll <= 0 && passiveScroll <= 0) {
                List<EvolutionPath> paths = RaceRegistry.getRace(ClientMevoCache.getRaceId())
                        .map(de.solvibex.mevo.race.Race::getEvolutionPaths).orElse(java.util.List.of());
                int maxVisible = Math.max(1, evoSectionH / 20);
                int maxEvoScroll = Math.max(0, paths.size() - maxVisible);
                // A positive scrollY (wheel up) lowers the offset toward the first entry. The
                // result is clamped to 0..maxEvoScroll and truncated to an int.
                evoScroll = (int) Math.max(0, Math.min(maxEvoScroll, evoScroll - scrollY));
                return true;
            }

            passiveScroll = (int) Math.max(0, Math.min(maxScroll, passiveScroll - scrollY));
            return true;
        }

        // Abilities panel
        if (abOpen && mx >= abPanelX && mx <= abPanelX + PANEL_W) {
            int slotsH    = slotsSectionH();
            int listAreaH = abPanelH - AB_PAD - 12 - AB_PAD - slotsH - AB_PAD;
            int maxRows   = Math.max(1, listAreaH / ROW_H);
            int max       = Math.max(0, getSelectableAbilities().size() - maxRows);
            scroll = (int) Math.max(0, Math.min(max, scroll - scrollY));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    // ── Hit-test helpers ──────────────────────────────────────────

    /** Returns index into getSelectableAbilities() for a click at (mx, my), or -1. */
    private int listRowAt(double mx, double my) {
        int listY = abPanelY + AB_PAD + 12; // y where list starts
        if (mx < abPanelX || mx > abPanelX + PANEL_W) return -1;
        int rel = (int) my - listY;
        if (rel < 0) return -1;
        // The returned index refers to the filtered list from getSelectableAbilities, not the full
        // known-ability list. That matches what drawAbilitiesPanel renders.
        int row = rel / ROW_H + scroll;
        // bounds check against actual panel list area
        int slotsH    = slotsSectionH();
        int listAreaH = abPanelH - AB_PAD - 12 - AB_PAD - slotsH - AB_PAD;
        int maxRows   = Math.max(1, listAreaH / ROW_H);
        // This rejects clicks below the last visible row. The bound covers at most maxRows rows,
        // and fewer when the remaining abilities run out. The caller still checks that row is
        // below the list size.
        if (my > listY + Math.min(getSelectableAbilities().size() - scroll, maxRows) * ROW_H) return -1;
        return row;
    }

    /** Returns slot index (0–9) for a click at (mx, my), or -1. */
    private int slotAt(double mx, double my) {
        // Slots section is pinned to bottom of panel
        int slotsTopY = abPanelY + abPanelH - AB_PAD - slotsSectionH() + 12; // +12 for label
        int ss = slotSize();
        for (int row = 0; row < SLOT_ROWS; row++) {
            int rowStartSlot = row * SLOTS_PER_ROW;
            int rowEndSlot   = Math.min(rowStartSlot + SLOTS_PER_ROW, 10);
            int slotsInRow   = rowEndSlot - rowStartSlot;
            int totalW       = slotsInRow * ss + (slotsInRow - 1) * SLOT_PAD;
            int startX       = abPanelX + (PANEL_W - totalW) / 2;
            int rowY         = slotsTopY + row * (ss + SLOT_PAD);

            if (my < rowY || my > rowY + ss) continue;
            for (int i = rowStartSlot; i < rowEndSlot; i++) {
                int col = i - rowStartSlot;
                int sx  = startX + col * (ss + SLOT_PAD);
                if (mx >= sx && mx <= sx + ss) return i;
            }
        }
        return -1;
    }

    // ── Utilities ─────────────────────────────────────────────────

    private int divider(GuiGraphics g, int y) {
        g.fill(panelX + PANEL_PAD, y + 3, panelX + PANEL_W - PANEL_PAD, y + 4, C_DIVIDER);
        // This advances 9px, matching the 9px divider entries counted in recalc. The line itself
        // sits 3px below y.
        return y + 9;
    }

    private ResourceLocation abTex(String id) {
        return ResourceLocation.fromNamespaceAndPath("mevo",
                "textures/abilities/" + strip(id) + ".png");
    }

    private static String strip(String id) {
        // Everything before the first colon is dropped. Example: "mevo:fire_ball" becomes
        // "fire_ball". An id without a colon is returned as is.
        return id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
    }

    private static String fmt(String id) {
        // First, try to use data-driven language translations
        String key = "mevo.ability." + strip(id);
        String translated = Component.translatable(key).getString();
        if (!translated.equals(key)) return translated;

        // Fallback if no lang string is defined
        String[] words = strip(id).replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            sb.append(Character.toUpperCase(w.charAt(0)))
              .append(w.length() > 1 ? w.substring(1) : "")
              .append(' ');
        }
        return sb.toString().trim();
    }

    // ── Filters ───────────────────────────────────────────────────

    /** Returns only passive abilities (ID ends with _passive). */
    private static List<String> getPassives() {
        // getPassives and getSelectableAbilities split the known abilities by the "_passive"
        // suffix on the stripped id. Each ability lands in exactly one list, in its original
        // order.
        return ClientMevoCache.getKnownAbilities().stream()
                .filter(id -> strip(id).endsWith("_passive"))
                .toList();
    }

    /** Returns only selectable abilities (ID does NOT end with _passive). */
    private static List<String> getSelectableAbilities() {
        return ClientMevoCache.getKnownAbilities().stream()
                .filter(id -> !strip(id).endsWith("_passive"))
                .toList();
    }

    /**
     * The outline is 1px thick and drawn inside the given rectangle. Callers pass x - 1 and w + 2
     * so it sits just outside the filled area.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }
}
