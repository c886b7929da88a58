// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;
    private static final float[] shaderFogColor = {0, 0, 0, 0};

    /**
     * Unlike RenderSystem, these setters make no render-thread check.
     */
    public static void setShaderFogStart(float start) { shaderFogStart = start; }
    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }

    public static void setShaderFogColor(float r, float g, float b, float a) {
        shaderFogColor[0] = r;
        shaderFogColor[1] = g;
        shaderFogColor[2] = b;
        shaderFogColor[3] = a;
    }

    public static float getShaderFogStart() { return shaderFogStart; }
    public static float getShaderFogEnd() { return shaderFogEnd; }
    public static float[] getShaderFogColor() { return shaderFogColor; }
}
