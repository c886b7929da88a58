/*
 * Renders any LesserElementalEntity subtype with one shared model and a 0.3f shadow radius, while
 * each entity supplies its own texture.
 */
package de.solvibex.mevo.entity.client.elemental;

import de.solvibex.mevo.entity.custom.elemental.LesserElementalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LesserElementalRenderer<T extends LesserElementalEntity> extends MobRenderer<T, LesserElementalModel<T>> {

    public LesserElementalRenderer(EntityRendererProvider.Context pContext) {
        super(pContext, new LesserElementalModel<>(pContext.bakeLayer(LesserElementalModel.LAYER_LOCATION)), 0.3f);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The entity supplies the texture, so this single renderer class can serve every subtype
        // with different skins.
        return entity.getTexture();
    }
}
