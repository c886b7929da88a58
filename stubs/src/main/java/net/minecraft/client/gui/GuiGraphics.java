// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// Draws nothing; the text drawn through it is kept in drawn, in order, with its position.
public class GuiGraphics {
    public record Text(String text, int x, int y) {
        @Override public String toString() { return text; }
    }

    public final List<Text> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {}
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        drawn.add(new Text(text, x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
}
