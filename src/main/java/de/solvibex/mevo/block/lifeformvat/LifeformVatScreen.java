/*
 * Client screen for LifeformVatMenu that shows the creature, the soul and the incubation state as
 * text over a flat background. Buttons are built in init from the menu's isOwner and isReady
 * flags. A click sends LifeformVatActionPacket with the action and the root position, then closes
 * the screen, so the server decides whether the action goes through.
 */
package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.network.packets.toServer.LifeformVatActionPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shows what grows in the vat and how far it is. The owner gets the Release button
 * (once the lifeform is ready) and the Remove button.
 */
public class LifeformVatScreen extends AbstractContainerScreen<LifeformVatMenu> {

    private static final int C_BG    = 0xCC0A180A;
    private static final int C_TITLE = 0xFF88FF88;
    private static final int C_TEXT  = 0xFFCCCCCC;

    public LifeformVatScreen(LifeformVatMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Panel size in pixels; super.init centres leftPos and topPos from it, and the buttons are
        // placed relative to those.
        this.imageWidth = 180;
        this.imageHeight = 110;
    }

    @Override
    protected void init() {
        super.init();
        // Non-owners get no buttons at all.
        if (!menu.isOwner) return;
        // The flags are read when the widgets are built, not on every frame.
        if (menu.isReady) {
            addRenderableWidget(Button.builder(Component.literal("Release"),
                    b -> send(LifeformVatActionPacket.Action.RELEASE))
                    .bounds(leftPos + 10, topPos + 80, 75, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Remove"),
                b -> send(LifeformVatActionPacket.Action.REMOVE))
                .bounds(leftPos + 95, topPos + 80, 75, 20).build());
    }

    private void send(LifeformVatActionPacket.Action action) {
        PacketDistributor.sendToServer(new LifeformVatActionPacket(action, menu.rootPos));
        // The screen closes right after sending and does not wait for a reply.
        onClose();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, C_BG);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, C_TITLE, false);
        g.drawString(font, "Creature: " + menu.creatureName, 8, 22, C_TEXT, false);
        g.drawString(font, "Soul: " + menu.soulTypeName, 8, 34, C_TEXT, false);
        // Rounded to a whole percent; a progressFraction of 0.456 shows as 46%.
        String state = menu.isReady ? "Ready" : Math.round(menu.progressFraction * 100) + "%";
        g.drawString(font, "Incubation: " + state, 8, 46, C_TEXT, false);
    }
}
