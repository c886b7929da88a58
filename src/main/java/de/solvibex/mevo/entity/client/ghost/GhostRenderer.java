/*
 * Draws the ghost mob using a Ghost model baked from its layer location, a 0.4f shadow radius and
 * one texture shared by all ghosts.
 */
package de.solvibex.mevo.entity.client.ghost;

import de.solvibex.mevo.entity.custom.GhostEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GhostRenderer extends MobRenderer<GhostEntity, GhostModel<GhostEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_ghost.png");

    public GhostRenderer(EntityRendererProvider.Context pContext) {
        // The explicit GhostEntity type argument binds this model instance to the renderer's
        // entity type.
        super(pContext, new GhostModel<GhostEntity>(pContext.bakeLayer(GhostModel.LAYER_LOCATION)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(GhostEntity pEntity) {
        return TEXTURE;
    }
}
