// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
}
