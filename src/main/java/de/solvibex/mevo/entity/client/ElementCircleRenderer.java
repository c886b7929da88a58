/*
 * Draws a ring of elemental orbs around an element circle entity. The entity's element mask picks
 * which of flame, ice and lightning appear. render spaces those orbs evenly on a circle of radius
 * 1, in the plane perpendicular to the entity's synced direction, and rotates them by the spin
 * angle. Each orb is drawn as a solid cross, a larger faint glow and a thin spoke. renderOrb and
 * renderLine only write coloured quads into the buffer that render opens.
 */
package de.solvibex.mevo.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.abilities.arcane.aether.SpiritManager;
import de.solvibex.mevo.entity.custom.ElementCircleEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ElementCircleRenderer extends EntityRenderer<ElementCircleEntity> {

    /**
     * Each colour array holds red, green, blue and alpha, which render reads by index 0 to 3.
     */
    private static final int[] FLAME_COLOR     = {255,  80,   0, 220};
    private static final int[] ICE_COLOR       = {120, 230, 255, 220};
    private static final int[] LIGHTNING_COLOR = {230, 230,  50, 220};
    private static final float ORBIT_RADIUS    = 1.0f;
    /**
     * Half-extent of the inner orb quads in blocks.
     */
    private static final float ORB_SIZE        = 0.12f;

    public ElementCircleRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(ElementCircleEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        int mask = entity.getElementMask();
        // Only bits 1, 2 and 4 are read, so a non-zero mask with none of them set passes here but
        // yields an empty list and draws nothing.
        if (mask == 0) return;

        List<SpiritManager.SpiritType> activeTypes = new ArrayList<>();
        // List order fixes each orb's slot: mask 5 gives flame in slot 0 and lightning in slot 1.
        if ((mask & 1) != 0) activeTypes.add(SpiritManager.SpiritType.FLAME);
        if ((mask & 2) != 0) activeTypes.add(SpiritManager.SpiritType.ICE);
        if ((mask & 4) != 0) activeTypes.add(SpiritManager.SpiritType.LIGHTNING);

        // Spin orbs — slow rotation around the forward axis
        float spin = entity.getSpinAngle() + partialTick * 15f;

        int n = activeTypes.size();

        poseStack.pushPose();
        Vec3 pos = entity.position();
        // Orb positions below are built from the entity's world position, so the pose is shifted
        // back to world origin to match.
        poseStack.translate(-pos.x, -pos.y, -pos.z);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f m        = poseStack.last().pose();

        // Build two perpendicular axes in the plane perpendicular to the direction
        Vec3 dir = entity.getSyncedDirection().normalize();
        Vec3 up  = new Vec3(0, 1, 0);
        // When the direction is nearly vertical, its cross product with straight up nears zero, so
        // the X axis is used instead to get a usable perpendicular.
        Vec3 right = Math.abs(dir.dot(up)) > 0.99
                ? dir.cross(new Vec3(1, 0, 0)).normalize()
                : dir.cross(up).normalize();
        // right and up2 are perpendicular to dir and to each other, giving the two axes of the
        // orbit plane.
        Vec3 up2 = dir.cross(right).normalize();

        for (int i = 0; i < n; i++) {
            // Orbs sit 360/n degrees apart: with three elements and spin 30 they land at 30, 150
            // and 270 degrees.
            double angle = Math.toRadians(spin + (360.0 / n) * i);
            Vec3 orbitPt = new Vec3(pos.x, pos.y, pos.z)
                    .add(right.scale(Math.cos(angle) * ORBIT_RADIUS))
                    .add(up2.scale(Math.sin(angle) * ORBIT_RADIUS));

            float cx = (float)orbitPt.x, cy = (float)orbitPt.y, cz = (float)orbitPt.z;
            int[] color = switch (activeTypes.get(i)) {
                case FLAME     -> FLAME_COLOR;
                case ICE       -> ICE_COLOR;
                case LIGHTNING -> LIGHTNING_COLOR;
            };

            // The inner orb keeps the type's own alpha of 220, while the glow below uses 80 at 2.2
            // times the size, a half-extent of 0.264.
            renderOrb(vc, m, cx, cy, cz, ORB_SIZE, color[0], color[1], color[2], color[3]);

            // Outer glow (larger, semi-transparent)
            renderOrb(vc, m, cx, cy, cz, ORB_SIZE * 2.2f, color[0], color[1], color[2], 80);

            // Faint spoke toward the next orb's angle in the XZ plane
            if (n > 1) {
                // The modulo wraps the last orb's spoke back to the first, so with two orbs each
                // spoke points at the other.
                int next = (i + 1) % n;
                double nextAngle = Math.toRadians(spin + (360.0 / n) * next);
                // The spoke end applies cos and sin directly to X and Z at the current orb's
                // height cy, not along the right and up2 axes used to place the orbs.
                float nx = (float)pos.x + (float)(Math.cos(nextAngle) * ORBIT_RADIUS);
                float nz = (float)pos.z + (float)(Math.sin(nextAngle) * ORBIT_RADIUS);
                renderLine(vc, m, cx, cy, cz, nx, cy, nz, color[0], color[1], color[2], 60);
            }
        }

        poseStack.popPose();
    }

    /**
     * Both quads are fixed to world axes rather than turned toward the camera, so seen edge-on one
     * of them vanishes while the other still shows.
     */
    private void renderOrb(VertexConsumer vc, Matrix4f m,
                           float cx, float cy, float cz, float size,
                           int r, int g, int b, int a) {
        // Simple cross-billboard (two perpendicular quads)
        // XY plane
        vc.addVertex(m, cx - size, cy - size, cz).setColor(r, g, b, a);
        vc.addVertex(m, cx + size, cy - size, cz).setColor(r, g, b, a);
        vc.addVertex(m, cx + size, cy + size, cz).setColor(r, g, b, a);
        vc.addVertex(m, cx - size, cy + size, cz).setColor(r, g, b, a);
        // ZY plane (perpendicular)
        vc.addVertex(m, cx, cy - size, cz - size).setColor(r, g, b, a);
        vc.addVertex(m, cx, cy - size, cz + size).setColor(r, g, b, a);
        vc.addVertex(m, cx, cy + size, cz + size).setColor(r, g, b, a);
        vc.addVertex(m, cx, cy + size, cz - size).setColor(r, g, b, a);
    }

    /**
     * The ribbon is offset 0.03 either side in X, making it 0.06 blocks across.
     */
    private void renderLine(VertexConsumer vc, Matrix4f m,
                            float x1, float y1, float z1, float x2, float y2, float z2,
                            int r, int g, int b, int a) {
        // Thin ribbon widened along X
        float w = 0.03f;
        vc.addVertex(m, x1 - w, y1, z1).setColor(r, g, b, a);
        vc.addVertex(m, x1 + w, y1, z1).setColor(r, g, b, a);
        vc.addVertex(m, x2 + w, y2, z2).setColor(r, g, b, a);
        vc.addVertex(m, x2 - w, y2, z2).setColor(r, g, b, a);
    }

    /**
     * Orbs sit up to a block away from the entity, and returning true skips culling altogether.
     */
    @Override
    public boolean shouldRender(ElementCircleEntity e, Frustum f,
                                double x, double y, double z) { return true; }

    @Override
    public ResourceLocation getTextureLocation(ElementCircleEntity entity) { return null; }
}
