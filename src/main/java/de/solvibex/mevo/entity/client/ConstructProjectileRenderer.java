/*
 * Draws a projectile entity as its display item in the FIXED item context, scaled evenly by the
 * entity's visual scale. It then lets the base renderer add its extras, such as the name tag. An
 * empty display item draws no item, but the base call still runs.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws a construct projectile as its item, scaled to the projectile's visual scale. */
public class ConstructProjectileRenderer extends EntityRenderer<ConstructProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public ConstructProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(ConstructProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ItemStack stack = entity.getDisplayItem();
        if (!stack.isEmpty()) {
            float scale = entity.getVisualScale();
            // push and pop keep the scale from leaking into the base render call and into later
            // entities.
            poseStack.pushPose();
            poseStack.scale(scale, scale, scale);
            itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
                    poseStack, bufferSource, entity.level(), entity.getId());
            poseStack.popPose();
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ConstructProjectileEntity entity) {
        // The item renderer brings its own textures, so this renderer has no texture of its own to
        // give.
        return null;
    }
}
