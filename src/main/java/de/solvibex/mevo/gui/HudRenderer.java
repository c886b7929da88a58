package de.solvibex.mevo.gui;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.ClientMevoCache;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * In-game HUD overlay — registered on the <em>GAME event bus</em>, client-only.
 *
 * <h3>Layout</h3>
 * All x positions are measured from the <b>left edge</b> of the screen.
 *
 * <pre>
 *   x ≈  4  ability icon (32 px, PNG native size)
 *   x ≈ 39  ability name (white, shadow)
 *           cooldown / sub-ability info
 *
 *   x ≈ 10  mana bar  (7 × 64 px, vertical fill from bottom)
 *           screen vertical centre − 80 px
 *           Sanity has no bar.
 * </pre>
 *
 * Icon path: {@code mevo:textures/abilities/<ability_id>.png}
 * Always rendered at {@link #ICON_RENDER} px (32 px).
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class HudRenderer {

    // ── Mana bar geometry ─────────────────────────────────────────────────────
    private static final int MANA_W       =  7;
    private static final int MANA_H       = 64;
    private static final int MANA_X       = 10;   // from left edge
    private static final int MANA_Y_OFFSET = -80; // from vertical centre

    // ── Ability display position ──────────────────────────────────────────────
    private static final int SEL_X        =   4;  // from left edge
    private static final int SEL_Y_OFFSET =  10;  // from bottom

    /** Icons are always rendered at this many pixels (native resolution). */
    private static final int ICON_RENDER  =  32;
    /** Declared texture size passed to blit — tells GuiGraphics to use native pixels. */
    private static final int ICON_TEX     =  32;
    private static final int ICON_GAP     =   3;

    // ── Colours ───────────────────────────────────────────────────────────────
    private static final int COLOR_MANA_BG     = 0xFF1A1A2E;
    private static final int COLOR_MANA_FILL   = 0xFF4488FF;  // mana: blue
    private static final int COLOR_MANA_BORDER = 0xFF2255AA;
    private static final int COLOR_NAME        = 0xFFFFFFFF;
    private static final int COLOR_SUBNAME     = 0xFFAAAAAA;
    private static final int COLOR_COOLDOWN    = 0xFFFF4444;
    private static final int COLOR_TOGGLE_GLOW = 0xFF44DDCC;

    // ── Render event ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ClientMevoCache.hasRace()) return;
        // The HUD is hidden while the overlay menu is open.
        if (mc.screen instanceof MevoOverlayScreen) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenH = mc.getWindow().getGuiScaledHeight();

        renderManaBar(g, screenH, mc);
        renderAbilityDisplay(g, screenH, mc);
    }

    // ── Mana bar ──────────────────────────────────────────────────────────────

    private static void renderManaBar(GuiGraphics g, int screenH, Minecraft mc) {
        int x = MANA_X;
        // With a scaled height of 240, the bar spans y 40 to 104.
        int y = screenH / 2 + MANA_Y_OFFSET;

        g.fill(x, y, x + MANA_W, y + MANA_H, COLOR_MANA_BG);

        // The cast truncates. A value of 0.5 gives 32 px, and anything below 1/64 draws no fill.
        int fillH = (int)(MANA_H * ClientMevoCache.getManaPercent());
        if (fillH > 0) {
            // The fill grows upward from the bottom edge.
            g.fill(x, y + (MANA_H - fillH), x + MANA_W, y + MANA_H, COLOR_MANA_FILL);
        }

        drawBorder(g, x - 1, y - 1, MANA_W + 2, MANA_H + 2, COLOR_MANA_BORDER);

        // Numeric mana below the bar
        String manaText = ClientMevoCache.getCurrentMana() + "/" + ClientMevoCache.getMaxMana();
        g.drawString(mc.font, manaText, x - 1, y + MANA_H + 3, COLOR_MANA_FILL, false);
    }

    // ── Ability display ────────────────────────────────────────────────────────

    private static void renderAbilityDisplay(GuiGraphics g, int screenH, Minecraft mc) {
        String selectedId = ClientMevoCache.getEquippedSlot(ClientMevoCache.getSelectedSlot());

        // With a scaled height of 240, the icon's top edge sits at y 198.
        int baseY      = screenH - SEL_Y_OFFSET - ICON_RENDER;
        int x          = SEL_X;

        // Empty ids are dropped so blank toggle entries leave no gap in the stack.
        List<String> activeToggles = ClientMevoCache.getActiveToggles().stream()
                .filter(id -> !id.isEmpty())
                .toList();

        for (int i = 0; i < activeToggles.size(); i++) {
            String toggleId = activeToggles.get(i);
            // Toggle icons stack upward, 35 px apart (32 px icon + 3 px). The first one sits at
            // baseY − 35.
            int toggleY = baseY - (i + 1) * (ICON_RENDER + 3);

            drawBorder(g, x - 1, toggleY - 1, ICON_RENDER + 2, ICON_RENDER + 2, COLOR_TOGGLE_GLOW);
            // Region (0,0) of size 32 from a declared 32×32 texture, so the whole image is drawn
            // 1:1. Changing ICON_TEX alone would crop or tile it.
            g.blit(abTex(toggleId), x, toggleY, 0, 0, ICON_RENDER, ICON_RENDER, ICON_TEX, ICON_TEX);
        }

        // Active toggles still show when no ability is selected.
        if (selectedId == null || selectedId.isEmpty()) return;

        g.blit(abTex(selectedId), x, baseY, 0, 0, ICON_RENDER, ICON_RENDER, ICON_TEX, ICON_TEX);

        int textX       = x + ICON_RENDER + ICON_GAP;
        String abilName = formatName(selectedId);

        // The name sits just above the icon's vertical middle, and the sub-name just below it.
        g.drawString(mc.font, abilName, textX, baseY + ICON_RENDER / 2 - mc.font.lineHeight - 2,
                COLOR_NAME, true);

        String subName = getSubAbilityName(selectedId, mc);
        if (subName != null) {
            g.drawString(mc.font, subName, textX, baseY + ICON_RENDER / 2 + 1,
                    COLOR_SUBNAME, true);
        }

        int cd = ClientMevoCache.getRemainingCooldown(selectedId);
        // The cooldown is in ticks, and integer division drops the remainder. 39 ticks shows "1s",
        // and anything under 20 ticks shows nothing.
        int cdSeconds = cd / 20;
        if (cdSeconds > 0) {
            // The cooldown text moves below the sub-name when one is shown.
            int cdY = subName != null
                    ? baseY + ICON_RENDER / 2 + mc.font.lineHeight + 2
                    : baseY + ICON_RENDER / 2 + 2;
            g.drawString(mc.font, cdSeconds + "s", textX, cdY, COLOR_COOLDOWN, true);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String getSubAbilityName(String abilityId, Minecraft mc) {
        return AbilityHandler.getAbility(abilityId)
                .filter(a -> a instanceof SelectableAbility)
                .map(a -> (SelectableAbility) a)
                .filter(SelectableAbility::hasSubAbilities)
                .map(selectable -> {
                    int index = ClientMevoCache.getSelectedSubAbility(abilityId);
                    String[] names = selectable.getSubAbilityNames();
                    // An out-of-range index shows no sub-name line.
                    if (index >= 0 && index < names.length) {
                        // Use translatable component to get proper display name
                        String key = names[index];
                        String translated = Component.translatable(key).getString();
                        // If translation returns the key itself, format it manually
                        if (translated.equals(key)) {
                            String tail = key.contains(".") ? key.substring(key.lastIndexOf('.') + 1) : key;
                            return formatName(tail);
                        }
                        return translated;
                    }
                    return null;
                })
                .orElse(null);
    }

    /** Builds the texture resource location for an ability PNG. */
    private static ResourceLocation abTex(String id) {
        // Any namespace is dropped and "mevo" is always used. "mevo:dash" maps to
        // mevo:textures/abilities/dash.png.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return ResourceLocation.fromNamespaceAndPath("mevo", "textures/abilities/" + path + ".png");
    }

    /** Draws a 1px rectangular border. */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x,       y,       x + w, y + 1,     color);
        g.fill(x,       y + h-1, x + w, y + h,     color);
        g.fill(x,       y,       x + 1, y + h,     color);
        g.fill(x + w-1, y,       x + w, y + h,     color);
    }

    private static String formatName(String id) {
        // Extract path portion: "mevo:dash" → "dash"
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;

        // Try translation key first: mevo.ability.<path>
        String key = "mevo.ability." + path;
        String translated = Component.translatable(key).getString();
        if (!translated.equals(key)) {
            return translated;
        }

        // Fallback: prettify path as a human-readable name
        String[] words = path.replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0)))
                        .append(w.length() > 1 ? w.substring(1) : "")
                        .append(' ');
            }
        }
        // The trim removes the space appended after the last word.
        return sb.toString().trim();
    }
}
