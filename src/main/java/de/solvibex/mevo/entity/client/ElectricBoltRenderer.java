/*
 * Draws an electric bolt entity as a camera-facing ribbon along the polyline returned by
 * getLightningPoints. render moves the pose from the entity back to world origin so the points can
 * be used as world coordinates. It then calls renderArc three times with shrinking width and
 * rising brightness, so the layers stack into a glow around a white core. Frustum culling is
 * switched off and no texture is used.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.entity.custom.ElectricBoltEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ElectricBoltRenderer extends EntityRenderer<ElectricBoltEntity> {
    public ElectricBoltRenderer(EntityRendererProvider.Context c) { super(c); }

    @Override
    public void render(ElectricBoltEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        List<Vec3> points = entity.getLightningPoints();
        // A polyline with fewer than two points has no segment to draw.
        if (points.size() < 2) return;

        poseStack.pushPose();
        Vec3 pos = entity.position();
        // The incoming pose sits at the entity while the points are world positions, so
        // subtracting the entity position cancels that offset.
        poseStack.translate(-pos.x, -pos.y, -pos.z);

        VertexConsumer vc   = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f       m    = poseStack.last().pose();
        Vec3           cam  = entityRenderDispatcher.camera.getPosition();

        // three concentric passes: wide dim outer → bright inner core
        renderArc(vc, m, points, cam, 0.090f,   0, 200, 255, 120);  // wide electric blue
        renderArc(vc, m, points, cam, 0.040f,  100, 235, 255, 200); // medium cyan
        renderArc(vc, m, points, cam, 0.018f,  255, 255, 255, 230); // bright white core

        poseStack.popPose();
    }

    private void renderArc(VertexConsumer vc, Matrix4f m, List<Vec3> points, Vec3 cam,
                           float width, int r, int g, int b, int a) {
        // Each consecutive pair of points becomes one quad, so a 5-point bolt gives 4 quads per
        // pass and 12 over the three passes.
        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 p1  = points.get(i);
            Vec3 p2  = points.get(i + 1);
            Vec3 dir = p2.subtract(p1).normalize();

            // Crossing the segment direction with the direction to the camera gives a sideways
            // vector that turns the quad toward the viewer; width is a half-width, since the
            // corners sit at plus and minus this vector.
            Vec3 perp1 = dir.cross(cam.subtract(p1).normalize()).normalize().scale(width);
            Vec3 perp2 = dir.cross(cam.subtract(p2).normalize()).normalize().scale(width);

            // time-based sine flicker of the arc width
            float flicker = 0.75f + 0.5f * (float) Math.sin(System.currentTimeMillis() * 0.015 + i);
            // The flicker runs from 0.25 to 1.25, so the outer pass swings between 0.0225 and
            // 0.1125 half-width; adding i puts each segment at a different phase.
            perp1 = perp1.scale(flicker);
            perp2 = perp2.scale(flicker);

            // Corners go p1 left, p1 right, p2 right, p2 left, so the four vertices trace the
            // quad's outline in order.
            vc.addVertex(m, (float)(p1.x-perp1.x), (float)(p1.y-perp1.y), (float)(p1.z-perp1.z)).setColor(r, g, b, a);
            vc.addVertex(m, (float)(p1.x+perp1.x), (float)(p1.y+perp1.y), (float)(p1.z+perp1.z)).setColor(r, g, b, a);
            vc.addVertex(m, (float)(p2.x+perp2.x), (float)(p2.y+perp2.y), (float)(p2.z+perp2.z)).setColor(r, g, b, a);
            vc.addVertex(m, (float)(p2.x-perp2.x), (float)(p2.y-perp2.y), (float)(p2.z-perp2.z)).setColor(r, g, b, a);
        }
    }

    /**
     * The arc points are not bounded by the entity's own box, so culling by that box could hide a
     * bolt that is on screen.
     */
    @Override
    public boolean shouldRender(ElectricBoltEntity e, Frustum f,
                                double x, double y, double z) { return true; }

    @Override
    public ResourceLocation getTextureLocation(ElectricBoltEntity entity) { return null; }
}
