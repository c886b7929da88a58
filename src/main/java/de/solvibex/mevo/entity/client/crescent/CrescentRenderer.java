/*
 * Draws the crescent entity by giving ModelEntityRenderer a crescent model baked from its layer
 * and one fixed texture.
 */
package de.solvibex.mevo.entity.client.crescent;

import de.solvibex.mevo.entity.client.ModelEntityRenderer;
import de.solvibex.mevo.entity.custom.CrescentEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CrescentRenderer extends ModelEntityRenderer<CrescentEntity> {

    public CrescentRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the layer found under CrescentModel.LAYER_LOCATION, so a
        // definition must exist for that key.
        super(context, new CrescentModel<>(context.bakeLayer(CrescentModel.LAYER_LOCATION)),
                ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/crescent.png"));
    }
}
