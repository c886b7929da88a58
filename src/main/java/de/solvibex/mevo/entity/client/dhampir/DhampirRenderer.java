/*
 * Renders the Dhampir mob with a model baked from its registered layer and one fixed texture for
 * every instance.
 */
package de.solvibex.mevo.entity.client.dhampir;

import de.solvibex.mevo.entity.custom.DhampirEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DhampirRenderer extends MobRenderer<DhampirEntity, DhampirModel<DhampirEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/mevo_dhampir.png");

    public DhampirRenderer(EntityRendererProvider.Context pContext) {
        // The 0.4f passed to MobRenderer is the shadow radius under the mob.
        super(pContext, new DhampirModel<>(pContext.bakeLayer(DhampirModel.LAYER_LOCATION)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(DhampirEntity pEntity) {
        return TEXTURE;
    }
}
