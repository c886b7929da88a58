// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

// Every glyph counts 6 px wide, a line 9 px high.
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }
}
