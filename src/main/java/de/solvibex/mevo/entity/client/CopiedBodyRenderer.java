/*
 * Draws a copied body entity with the standard player model, skinned after the player whose UUID
 * the entity stores. getTextureLocation parses that UUID, looks the player up in the client's
 * loaded level and uses that player's current skin texture. An empty or malformed UUID, or an
 * owner not present in the level, gives the default wide-arm skin. render only hands off to the
 * living-entity renderer.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.solvibex.mevo.entity.custom.CopiedBodyEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class CopiedBodyRenderer extends LivingEntityRenderer<CopiedBodyEntity, PlayerModel<CopiedBodyEntity>> {

    private static final ResourceLocation FALLBACK_SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public CopiedBodyRenderer(EntityRendererProvider.Context ctx) {
        // false selects the wide-arm player model, which matches the wide fallback skin; 0.5 is
        // the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(CopiedBodyEntity entity) {
        String ownerUUIDStr = entity.getOwnerUUIDStr();
        if (ownerUUIDStr.isEmpty()) return FALLBACK_SKIN;

        try {
            // fromString throws IllegalArgumentException on text that is not a UUID, and the catch
            // below turns that into the fallback skin.
            UUID ownerId = UUID.fromString(ownerUUIDStr);
            var mc = Minecraft.getInstance();
            if (mc.level != null) {
                var owner = mc.level.getPlayerByUUID(ownerId);
                // Only players currently loaded in the client level are found, so a body whose
                // owner is absent from that level falls through to the fallback.
                if (owner instanceof AbstractClientPlayer acp)
                    return acp.getSkin().texture();
            }
            if (mc.getProfiler() != null)
                mc.getMinecraftSessionService().fetchProfile(ownerId, false);
        } catch (IllegalArgumentException ignored) {}

        return FALLBACK_SKIN;
    }

    @Override
    public void render(CopiedBodyEntity entity, float yaw, float tickDelta, PoseStack matrices, MultiBufferSource buffers, int light) {
        super.render(entity, yaw, tickDelta, matrices, buffers, light);
    }
}
