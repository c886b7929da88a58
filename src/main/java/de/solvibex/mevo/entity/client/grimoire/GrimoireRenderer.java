/*
 * Renders grimoires through MobRenderer, using the baked grimoire model and one fixed texture for
 * every instance.
 */
package de.solvibex.mevo.entity.client.grimoire;

import de.solvibex.mevo.entity.custom.GrimoireEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GrimoireRenderer extends MobRenderer<GrimoireEntity, GrimoireModel<GrimoireEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_grimoire.png");

    public GrimoireRenderer(EntityRendererProvider.Context pContext) {
        // 0.4 is the shadow radius passed to MobRenderer.
        super(pContext, new GrimoireModel<>(pContext.bakeLayer(GrimoireModel.LAYER_LOCATION)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(GrimoireEntity pEntity) {
        // The entity argument is ignored, so every grimoire gets the same texture.
        return TEXTURE;
    }
}
