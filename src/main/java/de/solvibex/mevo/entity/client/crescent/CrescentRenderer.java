package de.solvibex.mevo.entity.client.crescent;

import com.mojang.blaze3d.vertex.PoseStack;

import de.solvibex.mevo.entity.custom.CrescentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class CrescentRenderer extends EntityRenderer<CrescentEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/crescent.png");

    private final CrescentModel<CrescentEntity> model;

    public CrescentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new CrescentModel<>(context.bakeLayer(CrescentModel.LAYER_LOCATION));
    }

    @Override
    public void render(CrescentEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        model.setupAnim(entity, 0f, 0f, entity.tickCount + partialTick, entityYaw, 0f);
        model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucent(TEXTURE)),
                packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(CrescentEntity entity) {
        return TEXTURE;
    }
}
