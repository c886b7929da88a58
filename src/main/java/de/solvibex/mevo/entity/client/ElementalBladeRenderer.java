/*
 * Gives the elemental blade entity a renderer that draws nothing: render is empty, shouldRender
 * always returns true and getTextureLocation returns null.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.solvibex.mevo.entity.custom.ElementalBladeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ElementalBladeRenderer extends EntityRenderer<ElementalBladeEntity> {

    public ElementalBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * With an empty body and no call to the base render, not even a name tag is drawn for this
     * entity.
     */
    @Override
    public void render(ElementalBladeEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}

    @Override
    public boolean shouldRender(ElementalBladeEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) { return true; }

    @Override
    public ResourceLocation getTextureLocation(ElementalBladeEntity entity) { return null; }
}
