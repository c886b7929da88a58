package de.solvibex.mevo.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import de.solvibex.mevo.network.packets.toClient.SyncDreamingFogPacket;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides fog rendering when the local player is sleeping (dreaming).
 */
@Mixin(FogRenderer.class)
public class DreamingFogMixin {

    /**
     * Hooked at RETURN so these settings overwrite whatever vanilla fog setup chose.
     */
    @Inject(
            method = "setupFog",
            at = @At("RETURN")
    )
    private static void mevo$applyDreamingFog(
            Camera camera,
            FogRenderer.FogMode fogMode,
            float viewDistance,
            boolean isFoggy,
            float partialTick,
            CallbackInfo ci
    ) {
        // Only apply if we're in dreaming sleep on the client
        if (!SyncDreamingFogPacket.clientInDreaming) return;
        float fog = SyncDreamingFogPacket.clientFogRange;
        // A zero or negative range leaves vanilla fog untouched.
        if (fog <= 0) return;

        // Create thick grey/white fog within the given range
        RenderSystem.setShaderFogStart(fog * 0.4f);
        // Fog starts at 40% of the range, so a range of 20 gives start 8 and end 20.
        RenderSystem.setShaderFogEnd(fog);
        // Fixed colour, independent of biome or time of day.
        RenderSystem.setShaderFogColor(0.85f, 0.87f, 0.92f, 1.0f);
    }
}
