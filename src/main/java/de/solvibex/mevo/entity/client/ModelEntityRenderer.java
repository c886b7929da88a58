/*
 * Base renderer for non-living entities that have one model and one fixed texture. On each frame
 * it animates the model from the entity's age and yaw, draws it in a translucent entity render
 * type, then defers to the base renderer.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws a non-living entity with its model and one translucent texture. */
public abstract class ModelEntityRenderer<T extends Entity> extends EntityRenderer<T> {

    private final EntityModel<T> model;
    private final ResourceLocation texture;

    protected ModelEntityRenderer(EntityRendererProvider.Context context, EntityModel<T> model, ResourceLocation texture) {
        super(context);
        this.model = model;
        this.texture = texture;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Age in ticks plus partialTick keeps animation smooth between ticks. Limb swing and head
        // pitch are fixed at 0, so models only get age and yaw; SimpleBodyModel, for one, turns
        // the whole body by that yaw.
        model.setupAnim(entity, 0f, 0f, entity.tickCount + partialTick, entityYaw, 0f);
        model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(texture)),
                packedLight, OverlayTexture.NO_OVERLAY);
        // Popped before super.render, so the base renderer starts from the caller's pose.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
