/*
 * Shows a centred panel listing party members and their online status, with buttons that depend on
 * leadership: the leader gets a Remove button for each other member and a Disband button, and
 * others get a Leave button. render and rebuildButtons both read the client party cache and
 * compute the same panel origin and 24-pixel row pitch, so buttons line up with the drawn rows. A
 * change to one layout formula needs the same change in the other. Clicks are sent to the server
 * as party action packets.
 */
package de.solvibex.mevo.gui;

import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;
import de.solvibex.mevo.network.packets.toServer.PartyActionPacket;
import de.solvibex.mevo.party.ClientPartyCache;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PartyScreen extends Screen {

    private static final int BG_COLOR      = 0xCC0A0A1A;
    private static final int BORDER_COLOR  = 0xFF2255AA;
    private static final int HEADER_COLOR  = 0xFFFFFFFF;
    private static final int NAME_COLOR    = 0xFFFFFFFF;
    private static final int OFFLINE_COLOR = 0xFF888888;
    private static final int LEADER_COLOR  = 0xFFFFDD44;

    private static final int ROW_H      = 20;
    private static final int PANEL_W    = 260;
    private static final int PANEL_PAD  = 12;

    public PartyScreen() {
        super(Component.literal("Party"));
    }

    /**
     * Keeps the game running behind the screen and skips the default dimmed background, since
     * render paints its own panel.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    protected void init() {
        super.init();
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Clearing first lets this run again after a kick without stacking duplicate buttons.
        clearWidgets();
        boolean inParty = ClientPartyCache.isInParty();

        List<SyncPartyDataPacket.MemberInfo> members = ClientPartyCache.getMembers();
        UUID myUUID = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID()
                : null;
        // With no player, myUUID stays null and amLeader is false, so only the Leave button is
        // added.
        boolean amLeader = myUUID != null && ClientPartyCache.isLeader(myUUID);

        int panelX = (width - PANEL_W) / 2;
        int panelY = height / 2 - 80;

        // Outside a party no buttons are added, and render draws only the short notice panel.
        if (!inParty) return;

        for (int i = 0; i < members.size(); i++) {
            SyncPartyDataPacket.MemberInfo m = members.get(i);
            // Index i still counts skipped rows, including the local player's, so each button
            // stays on its own member's row.
            if (!amLeader || m.uuid().equals(myUUID)) continue;

            UUID kickUUID = m.uuid();
            // Uses the same 24-pixel pitch as render but without its font.lineHeight + 2 text
            // offset, e.g. the button for i = 2 starts at panelY + 78.
            int rowY = panelY + PANEL_PAD + 18 + i * (ROW_H + 4);

            addRenderableWidget(
                Button.builder(Component.literal("Remove"), btn -> {
                    PacketDistributor.sendToServer(
                        new PartyActionPacket(PartyActionPacket.Action.KICK, kickUUID.toString())
                    );
                    // Rebuilds from the cache at once, so the buttons reflect whatever the cache
                    // holds at that moment.
                    rebuildButtons();
                })
                .pos(panelX + PANEL_W - 60, rowY)
                .size(56, 16)
                .build()
            );
        }

        // Disband or Leave button
        int bottomY = panelY + PANEL_PAD + 18 + members.size() * (ROW_H + 4) + 8;
        // With three members bottomY is panelY + 110, and render's panel height for three members
        // is 138, so the 20-pixel button ends inside the panel.
        if (amLeader) {
            addRenderableWidget(
                Button.builder(Component.literal("Disband Party"), btn -> {
                    // Both branches send LEAVE with an empty argument and close the screen; only
                    // the label depends on leadership.
                    PacketDistributor.sendToServer(
                        new PartyActionPacket(PartyActionPacket.Action.LEAVE, "")
                    );
                    onClose();
                })
                .pos(width / 2 - 60, bottomY)
                .size(120, 20)
                .build()
            );
        } else {
            addRenderableWidget(
                Button.builder(Component.literal("Leave Party"), btn -> {
                    PacketDistributor.sendToServer(
                        new PartyActionPacket(PartyActionPacket.Action.LEAVE, "")
                    );
                    onClose();
                })
                .pos(width / 2 - 60, bottomY)
                .size(120, 20)
                .build()
            );
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean inParty = ClientPartyCache.isInParty();
        List<SyncPartyDataPacket.MemberInfo> members = ClientPartyCache.getMembers();
        UUID myUUID = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID()
                : null;

        // Height is PANEL_PAD, 18 for the header, 24 per member and 36 for the bottom button, e.g.
        // 138 for three members; outside a party a fixed 60 fits the two notice lines.
        int panelH = inParty
                ? PANEL_PAD + 18 + members.size() * (ROW_H + 4) + 36
                : 60;
        int panelX = (width - PANEL_W) / 2;
        int panelY = height / 2 - 80;

        g.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, BG_COLOR);
        drawBorder(g, panelX, panelY, PANEL_W, panelH);

        g.drawCenteredString(font, "Party", width / 2, panelY + PANEL_PAD, HEADER_COLOR);

        if (!inParty) {
            g.drawCenteredString(font, "You are not in a party.",
                    width / 2, panelY + PANEL_PAD + 23, OFFLINE_COLOR);
            g.drawCenteredString(font, "Use the Party ability on a player to invite them.",
                    width / 2, panelY + PANEL_PAD + 35, OFFLINE_COLOR);
            // super.render draws the widgets; it comes last on both paths so buttons sit over the
            // panel fill.
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }

        int headerY = panelY + PANEL_PAD + 16;
        g.drawString(font, "Username", panelX + PANEL_PAD, headerY, 0xFFAAAAAA, false);
        g.drawString(font, "Status",   panelX + PANEL_PAD + 120, headerY, 0xFFAAAAAA, false);

        for (int i = 0; i < members.size(); i++) {
            SyncPartyDataPacket.MemberInfo m = members.get(i);
            int rowY = panelY + PANEL_PAD + 18 + i * (ROW_H + 4) + font.lineHeight + 2;

            boolean isMe = m.uuid().equals(myUUID);
            // The local player's row gets a faint translucent highlight inside the border.
            if (isMe)
                g.fill(panelX + 2, rowY - 2, panelX + PANEL_W - 2, rowY + ROW_H - 4,
                        0x22FFFFFF);

            // Name
            int nameColor = m.leader() ? LEADER_COLOR : (m.online() ? NAME_COLOR : OFFLINE_COLOR);
            String displayName = m.leader() ? "★ " + m.name() : m.name();
            g.drawString(font, displayName, panelX + PANEL_PAD, rowY, nameColor, true);

            // Status
            String status = m.online() ? "Online" : "Offline";
            int statusColor = m.online() ? 0xFF44FF44 : OFFLINE_COLOR;
            g.drawString(font, status, panelX + PANEL_PAD + 120, rowY, statusColor, false);
        }

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a one-pixel outline inside the given rectangle as four fill strips: top, bottom, left
     * and right.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x,         y,         x + w, y + 1,     BORDER_COLOR);
        g.fill(x,         y + h - 1, x + w, y + h,     BORDER_COLOR);
        g.fill(x,         y,         x + 1, y + h,     BORDER_COLOR);
        g.fill(x + w - 1, y,         x + w, y + h,     BORDER_COLOR);
    }
}
