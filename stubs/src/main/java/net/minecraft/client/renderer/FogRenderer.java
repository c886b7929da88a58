// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;

public class FogRenderer {
    public enum FogMode { FOG_SKY, FOG_TERRAIN }

    /**
     * Camera fluid and effects ignored, unlike Minecraft.
     */
    public static void setupFog(Camera camera, FogMode fogMode, float farPlaneDistance, boolean shouldCreateFog, float partialTick) {
        float start = fogMode == FogMode.FOG_SKY ? 0.0F : farPlaneDistance - Math.min(Math.max(farPlaneDistance / 10.0F, 4.0F), 64.0F);
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(farPlaneDistance);
    }
}
