/*
 * Renders the human NPC with the vanilla player model in its wide-arm layout (slim flag false) and
 * a 0.5-block shadow, taking the texture from each entity's getSkinTexture.
 */
package de.solvibex.mevo.entity.client;

import de.solvibex.mevo.entity.custom.HumanNPCEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws a human NPC with the player model and the skin of its profile. */
public class HumanNPCRenderer extends LivingEntityRenderer<HumanNPCEntity, PlayerModel<HumanNPCEntity>> {

    public HumanNPCRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(HumanNPCEntity entity) {
        // Asked for each entity on each frame, so NPCs can show different skins.
        return entity.getSkinTexture();
    }
}
