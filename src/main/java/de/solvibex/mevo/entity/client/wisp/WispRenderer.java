/*
 * Renders wisps through MobRenderer, using the baked wisp model and one fixed texture.
 */
package de.solvibex.mevo.entity.client.wisp;

import de.solvibex.mevo.entity.custom.WispEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class WispRenderer extends MobRenderer<WispEntity, WispModel<WispEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_wisp.png");

    public WispRenderer(EntityRendererProvider.Context pContext) {
        // 0.2 is the smallest shadow radius of these renderers, in line with the small core.
        super(pContext, new WispModel<>(pContext.bakeLayer(WispModel.LAYER_LOCATION)), 0.2f);
    }

    @Override
    public ResourceLocation getTextureLocation(WispEntity pEntity) {
        // The entity argument is ignored, so every wisp shares one texture.
        return TEXTURE;
    }
}
