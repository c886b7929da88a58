/*
 * Draws a party overlay in the top-right corner after each GUI frame, one entry per party member
 * other than the local player, each a coloured name above a health bar. Member data comes from the
 * client party cache. The overlay is skipped when there is no player, no party or no members, and
 * while the party screen is open.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;
import de.solvibex.mevo.party.ClientPartyCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class PartyHudRenderer {

    private static final int BAR_W      = 60;
    private static final int BAR_H      = 4;
    private static final int ENTRY_H    = 16;
    private static final int RIGHT_MARGIN = 4;
    private static final int TOP_OFFSET   = 10;

    private static final int COLOR_BAR_BG   = 0xFF3A0000;
    private static final int COLOR_BAR_FILL = 0xFFCC2222;
    private static final int COLOR_NAME     = 0xFFFFFFFF;
    private static final int COLOR_OFFLINE  = 0xFF888888;
    private static final int COLOR_LEADER   = 0xFFFFDD44;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ClientPartyCache.isInParty()) return;
        if (mc.screen instanceof PartyScreen) return;

        List<SyncPartyDataPacket.MemberInfo> members = ClientPartyCache.getMembers();
        if (members.isEmpty()) return;

        UUID myUUID = mc.player.getUUID();
        GuiGraphics g = event.getGuiGraphics();

        int screenW = mc.getWindow().getGuiScaledWidth();
        // Left edge of every bar, so each bar ends RIGHT_MARGIN pixels from the right edge; names
        // are right-aligned to that same edge.
        int x = screenW - BAR_W - RIGHT_MARGIN;
        int y = TOP_OFFSET;

        for (SyncPartyDataPacket.MemberInfo m : members) {
            // The local player is skipped before y advances, so no gap is left for them.
            if (m.uuid().equals(myUUID)) continue;

            // The leader colour wins over offline grey, so an offline leader still shows gold.
            int nameColor = m.leader() ? COLOR_LEADER
                    : m.online() ? COLOR_NAME
                    : COLOR_OFFLINE;
            String name = m.leader() ? "★ " + m.name() : m.name();

            int nameX = screenW - RIGHT_MARGIN - mc.font.width(name);
            g.drawString(mc.font, name, nameX, y, nameColor, true);

            int barY = y + mc.font.lineHeight + 1;
            g.fill(x, barY, x + BAR_W,                barY + BAR_H, COLOR_BAR_BG);
            if (m.online()) {
                // healthPct is clamped to 0..1 before scaling, e.g. 0.5 gives 30 pixels and 1.3
                // gives the full 60; offline members keep only the dark background bar.
                int fillW = (int)(BAR_W * Math.max(0f, Math.min(1f, m.healthPct())));
                if (fillW > 0)
                    g.fill(x, barY, x + fillW,        barY + BAR_H, COLOR_BAR_FILL);
            }

            y += ENTRY_H;
        }
    }
}
