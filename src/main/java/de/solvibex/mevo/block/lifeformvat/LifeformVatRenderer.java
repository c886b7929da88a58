/*
 * Client renderer that draws one translucent dark-red quad over the root block, at a height set by
 * the vat's phase and incubation progress. Non-root blocks and vats without data draw nothing.
 */
package de.solvibex.mevo.block.lifeformvat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

/**
 * Draws the surface of the liquid in the vat at the root block: it rises as the lifeform grows.
 */
public class LifeformVatRenderer implements BlockEntityRenderer<LifeformVatBlockEntity> {

    public LifeformVatRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(LifeformVatBlockEntity vat, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!vat.isRoot() || vat.getData() == null) return;
        float fill = switch (vat.getData().phase) {
            case EMPTY -> 0f;
            case HAS_BLOOD -> 0.3f;
            // HAS_SOUL and any later phase map progress onto 0.3 to 1.0; half progress gives 0.3 +
            // 0.35 = 0.65.
            default -> 0.3f + 0.7f * vat.getData().getProgressFraction();
        };
        if (fill <= 0f) return;

        // Fill maps to a height of 0.1 to 2.9 blocks above the root; a fill of 0.65 gives 0.1 +
        // 1.82 = 1.92.
        float y = 0.1f + 2.8f * fill;
        VertexConsumer vc = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f m = poseStack.last().pose();
        // The quad spans 0.1 to 1.9 on x and z: a two-by-two block area minus a small margin,
        // drawn at the one height y.
        vc.addVertex(m, 0.1f, y, 0.1f).setColor(0.7f, 0.05f, 0.1f, 0.6f);
        vc.addVertex(m, 0.1f, y, 1.9f).setColor(0.7f, 0.05f, 0.1f, 0.6f);
        vc.addVertex(m, 1.9f, y, 1.9f).setColor(0.7f, 0.05f, 0.1f, 0.6f);
        vc.addVertex(m, 1.9f, y, 0.1f).setColor(0.7f, 0.05f, 0.1f, 0.6f);
    }
}
