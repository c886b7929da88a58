/*
 * Draws frenzy clone entities with the dhampir model, baked from that model's layer, and one fixed
 * texture for every clone; 0.4 is the shadow radius passed to the mob renderer.
 */
package de.solvibex.mevo.entity.client;

import de.solvibex.mevo.entity.client.dhampir.DhampirModel;
import de.solvibex.mevo.entity.custom.FrenzyCloneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FrenzyCloneRenderer extends MobRenderer<FrenzyCloneEntity, DhampirModel<FrenzyCloneEntity>> {

    /**
     * Texture path in the mevo namespace, returned for every clone whatever its state.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "mevo", "textures/entity/mevo_dhampir.png");

    public FrenzyCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new DhampirModel<>(context.bakeLayer(DhampirModel.LAYER_LOCATION)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(FrenzyCloneEntity entity) {
        return TEXTURE;
    }
}
