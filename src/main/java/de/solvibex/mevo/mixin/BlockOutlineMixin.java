/*
 * Runs after GameRenderer.pick has chosen the crosshair target. If the target is a block at a
 * position in PassthroughBlockRegistry, it clears both the block hit and the picked entity, so
 * nothing counts as targeted.
 */
package de.solvibex.mevo.mixin;

import de.solvibex.mevo.world.PassthroughBlockRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class BlockOutlineMixin {

    @Inject(method = "pick", at = @At("RETURN"))
    private void mevo$suppressPassthroughOutline(float partialTick, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.hitResult instanceof BlockHitResult bhr) {
            BlockPos pos = bhr.getBlockPos();

            // Only registration is checked, not isPassthrough, so the target is dropped for every
            // registered position whatever the viewer.
            if (PassthroughBlockRegistry.isRegistered(pos)) {
                mc.hitResult = null;
                mc.crosshairPickEntity = null;
            }
        }
    }
}
