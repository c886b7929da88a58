/*
 * Renders treants through MobRenderer, using the baked treant model and one shared texture for all
 * of them.
 */
package de.solvibex.mevo.entity.client.treant;

import de.solvibex.mevo.entity.custom.TreantEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TreantRenderer extends MobRenderer<TreantEntity, TreantModel<TreantEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_treant.png");

    public TreantRenderer(EntityRendererProvider.Context pContext) {
        // The shadow radius of 0.8 is the largest among these renderers, matching the widest
        // model.
        super(pContext, new TreantModel<>(pContext.bakeLayer(TreantModel.LAYER_LOCATION)), 0.8f);
    }

    @Override
    public ResourceLocation getTextureLocation(TreantEntity pEntity) {
        // The entity argument is ignored, so every treant gets the same texture.
        return TEXTURE;
    }
}
