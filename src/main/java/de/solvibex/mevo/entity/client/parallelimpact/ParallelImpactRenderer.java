/*
 * Draws the parallel impact through ModelEntityRenderer, with a model baked from
 * ParallelImpactModel's layer and a fixed texture.
 */
package de.solvibex.mevo.entity.client.parallelimpact;

import de.solvibex.mevo.entity.client.ModelEntityRenderer;
import de.solvibex.mevo.entity.custom.ParallelImpactEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ParallelImpactRenderer extends ModelEntityRenderer<ParallelImpactEntity> {

    public ParallelImpactRenderer(EntityRendererProvider.Context context) {
        // The texture path is fixed, so every impact shares one texture.
        super(context, new ParallelImpactModel<>(context.bakeLayer(ParallelImpactModel.LAYER_LOCATION)),
                ResourceLocation.fromNamespaceAndPath("mevo", "textures/entity/parallel_impact.png"));
    }
}
