/*
 * Renders the bloater mob with a BloaterModel baked from its layer, one fixed texture and a
 * 0.5-block shadow.
 */
package de.solvibex.mevo.entity.client.bloater;

import de.solvibex.mevo.entity.custom.BloaterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class BloaterRenderer extends MobRenderer<BloaterEntity, BloaterModel<BloaterEntity>> {
    /**
     * The same texture for every bloater; its layout has to fit the 64x64 UV offsets in
     * BloaterModel.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_bloater.png");

    public BloaterRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new BloaterModel<>(pContext.bakeLayer(BloaterModel.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(BloaterEntity pEntity) {
        return TEXTURE;
    }
}
