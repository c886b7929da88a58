/*
 * Renders tomekeepers through MobRenderer, using the baked tomekeeper model and one shared
 * texture.
 */
package de.solvibex.mevo.entity.client.tomekeeper;

import de.solvibex.mevo.entity.custom.TomekeeperEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TomekeeperRenderer extends MobRenderer<TomekeeperEntity, TomekeeperModel<TomekeeperEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_tomekeeper.png");

    public TomekeeperRenderer(EntityRendererProvider.Context pContext) {
        // The shadow radius of 0.6 lies between the grimoire's 0.4 and the treant's 0.8.
        super(pContext, new TomekeeperModel<>(pContext.bakeLayer(TomekeeperModel.LAYER_LOCATION)), 0.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(TomekeeperEntity pEntity) {
        // The entity argument is ignored, so every tomekeeper looks the same.
        return TEXTURE;
    }
}
