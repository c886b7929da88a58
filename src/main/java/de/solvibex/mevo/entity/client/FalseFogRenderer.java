/*
 * Draws a translucent fog box around a false fog entity, with a 12-block square footprint and 4
 * blocks of height. The box is centred on the entity in X and Z, and its floor sits at the
 * entity's height. A custom position-colour render type draws all six faces as flat blue-grey
 * quads, visible from both sides, so a player inside sees the walls too. quad writes one face's
 * four corners in the shared colour.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.solvibex.mevo.entity.custom.FalseFogEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class FalseFogRenderer extends EntityRenderer<FalseFogEntity> {

    /* Footprint and wall height in blocks */
    private static final float W = 12f, H = 4f;

    /* Slightly blue-grey, low alpha */
    private static final int R = 200, G = 200, B = 210, A = 80;

    /* Untextured translucent vertex-colour quads */
    private static final RenderType FOG_RENDER_TYPE = RenderType.create(
            "mevo_false_fog",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                    .setCullState(RenderStateShard.NO_CULL) // visible from inside & out
                    .createCompositeState(false));

    public FalseFogRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void render(FalseFogEntity entity, float yaw, float tickDelta,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // The translate offset is W/2, so changing W keeps the box centred: with W of 12 it spans
        // -6 to +6 around the entity.
        pose.pushPose();
        // Centre the W×W footprint on the entity's XZ
        pose.translate(-W / 2f, 0f, -W / 2f);

        // The render type's 256 is its buffer size, and the true flag asks for quads to be sorted
        // on upload, which translucent faces need to blend in depth order.
        VertexConsumer vc = buffers.getBuffer(FOG_RENDER_TYPE);
        Matrix4f       m  = pose.last().pose();

        // Corners run around each face's edge in order, and with culling off the winding does not
        // decide which side is seen.
        quad(vc,m,0,0,0, W,0,0,  W,0,W,  0,0,W);   // floor
        quad(vc,m,0,H,W, W,H,W,  W,H,0,  0,H,0);   // ceiling
        quad(vc,m,0,H,0, W,H,0,  W,0,0,  0,0,0);   // -Z wall
        quad(vc,m,0,0,W, W,0,W,  W,H,W,  0,H,W);   // +Z wall
        quad(vc,m,0,0,W,  0,H,W,  0,H,0,  0,0,0);   // -X wall
        quad(vc,m,W,0,0,  W,H,0,  W,H,W,  W,0,W);   // +X wall

        // Popping before super.render keeps the base class's name-tag drawing at the entity itself
        // instead of shifted by the centring offset.
        pose.popPose();
        super.render(entity, yaw, tickDelta, pose, buffers, light);
    }

    private static void quad(VertexConsumer vc, Matrix4f m,
            float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4) {
        // Alpha 80 out of 255 is about 31 percent opacity.
        vc.addVertex(m, x1,y1,z1).setColor(R,G,B,A);
        vc.addVertex(m, x2,y2,z2).setColor(R,G,B,A);
        vc.addVertex(m, x3,y3,z3).setColor(R,G,B,A);
        vc.addVertex(m, x4,y4,z4).setColor(R,G,B,A);
    }

    @Override
    public ResourceLocation getTextureLocation(FalseFogEntity entity) {
        // The fog render type has no texture state, so this path only answers the base class's
        // texture query.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
