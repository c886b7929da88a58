/*
 * Defines, bakes and animates the client model of a book-shaped entity on a 64×32 texture.
 * createBodyLayer builds seven top-level parts that have no cubes, each offset and tilted -π/2
 * about X, and each holding one nested child that carries the cube; the constructor fetches those
 * same parts by name from the baked root. Each frame, setupAnim resets every pose, then plays
 * either the walk or the idle keyframes based on movement, switching the two animation states kept
 * on the entity. renderToBuffer then draws the seven top-level parts.
 */
package de.solvibex.mevo.entity.client.grimoire;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.entity.custom.GrimoireEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Book model made of covers, spine and page parts, each with a nested rotation part.
 */
public class GrimoireModel<T extends GrimoireEntity> extends HierarchicalModel<T> {
    /**
     * A renderer must register this key with createBodyLayer so that bakeLayer can find the root
     * passed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "grimoire"), "main");

    /**
     * Returned by root(), so HierarchicalModel's animate and getAllParts walk this whole tree.
     */
    private final ModelPart root;
    
    /**
     * Each top-level part has no cubes and holds only an offset and the base tilt; its paired
     * rotation child holds the cube.
     */
    private final ModelPart cover_left;
    private final ModelPart cover_left_rotation;
    private final ModelPart cover_right;
    private final ModelPart cover_right_rotation;
    private final ModelPart book_spine;
    private final ModelPart spine_rotation;
    private final ModelPart pages_left;
    private final ModelPart page_left_rotation;
    private final ModelPart pages_right;
    private final ModelPart page_right_rotation;
    private final ModelPart flipping_page_left;
    private final ModelPart flip_left_rotation;
    private final ModelPart flipping_page_right;
    private final ModelPart flip_right_rotation;

    public GrimoireModel(ModelPart root) {
        this.root = root;
        
        // These names must match the names in createBodyLayer exactly, and each rotation child is
        // fetched from its own parent, not from root.
        this.cover_left = root.getChild("cover_left");
        this.cover_left_rotation = cover_left.getChild("cover_left_rotation");
        this.cover_right = root.getChild("cover_right");
        this.cover_right_rotation = cover_right.getChild("cover_right_rotation");
        this.book_spine = root.getChild("book_spine");
        this.spine_rotation = book_spine.getChild("spine_rotation");
        this.pages_left = root.getChild("pages_left");
        this.page_left_rotation = pages_left.getChild("page_left_rotation");
        this.pages_right = root.getChild("pages_right");
        this.page_right_rotation = pages_right.getChild("page_right_rotation");
        this.flipping_page_left = root.getChild("flipping_page_left");
        this.flip_left_rotation = flipping_page_left.getChild("flip_left_rotation");
        this.flipping_page_right = root.getChild("flipping_page_right");
        this.flip_right_rotation = flipping_page_right.getChild("flip_right_rotation");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // -1.5708F is -π/2 radians about X, the base tilt shared by all seven top-level parts.
        PartDefinition cover_left = partDefinition.addOrReplaceChild("cover_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-4.0F, 12.5F, -0.5F, -1.5708F, 0.0F, 0.0F));
        
        cover_left.addOrReplaceChild("cover_left_rotation",
                CubeListBuilder.create()
                        .texOffs(16, 0).addBox(-3.0F, -5.5F, 0.0F, 6.0F, 10.0F, 0.01F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, -3.1416F));

        PartDefinition cover_right = partDefinition.addOrReplaceChild("cover_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(4.0F, 12.5F, -0.5F, -1.5708F, 0.0F, 0.0F));
        
        cover_right.addOrReplaceChild("cover_right_rotation",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0F, -5.5F, 0.0F, 6.0F, 10.0F, 0.01F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -3.1416F));

        // Y 12.51F and Z -0.49F sit 0.01 off the covers' 12.5F and -0.5F, so the spine's faces do
        // not coincide with theirs.
        PartDefinition book_spine = partDefinition.addOrReplaceChild("book_spine",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 12.51F, -0.49F, -1.5708F, 0.0F, 0.0F));
        
        book_spine.addOrReplaceChild("spine_rotation",
                CubeListBuilder.create()
                        .texOffs(12, 0).addBox(-1.0F, -5.49F, 0.0F, 2.0F, 10.0F, 0.01F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 3.1416F, 0.0F, 0.0F));

        // The 5×8×1 page blocks are smaller than the 6×10 covers; the X offset of -2.5F places the
        // box's -2.5..2.5 range at -5..0, over the left half.
        PartDefinition pages_left = partDefinition.addOrReplaceChild("pages_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.5F, 12.0F, -0.6F, -1.5708F, 0.0F, 0.0F));
        
        pages_left.addOrReplaceChild("page_left_rotation",
                CubeListBuilder.create()
                        .texOffs(12, 10).addBox(-2.5F, -4.0F, -0.5F, 5.0F, 8.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -3.1416F));

        PartDefinition pages_right = partDefinition.addOrReplaceChild("pages_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.5F, 12.0F, -0.6F, -1.5708F, 0.0F, 0.0F));
        
        pages_right.addOrReplaceChild("page_right_rotation",
                CubeListBuilder.create()
                        .texOffs(0, 10).addBox(-2.5F, -4.0F, -0.5F, 5.0F, 8.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 3.1416F, -3.1416F));

        PartDefinition flipping_page_left = partDefinition.addOrReplaceChild("flipping_page_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-2.5F, 12.0F, -2.1F, -1.5708F, 0.0F, 0.0F));
        
        // Both flipping pages read texOffs(24, 10), so they show the same texture region.
        flipping_page_left.addOrReplaceChild("flip_left_rotation",
                CubeListBuilder.create()
                        .texOffs(24, 10).addBox(-2.5F, -2.4F, -0.7F, 5.0F, 8.0F, 0.01F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -3.1416F));

        PartDefinition flipping_page_right = partDefinition.addOrReplaceChild("flipping_page_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(2.5F, 11.3F, -0.5F, -1.5708F, 0.0F, 0.0F));
        
        flipping_page_right.addOrReplaceChild("flip_right_rotation",
                CubeListBuilder.create()
                        .texOffs(24, 10).addBox(-2.5F, -4.0F, 0.0F, 5.0F, 8.0F, 0.01F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 3.1416F, -3.1416F));

        // All texOffs values above are measured against this 64 by 32 texture size.
        return LayerDefinition.create(meshDefinition, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, 
                          float netHeadYaw, float headPitch) {
        // Reset all parts
        this.root().getAllParts().forEach(ModelPart::resetPose);
        
        // Switch between walk and idle animation depending on movement
        boolean isMoving = limbSwingAmount > 0.01F;
        
        if (isMoving) {
            // Stopping the idle state means that a later return to idle restarts its clip from the
            // first keyframe.
            entity.IDLE_ANIMATION.stop();
            if (!entity.WALK_ANIMATION.isStarted()) {
                // Starting only when the state is not running lets the clip keep advancing; the
                // start time is ageInTicks cut to an int, so the clip begins at the tick when
                // motion began.
                entity.WALK_ANIMATION.start((int) ageInTicks);
            }
            this.animate(entity.WALK_ANIMATION, GrimoireAnimations.WALK, ageInTicks, 1.0F);
        } else {
            entity.WALK_ANIMATION.stop();
            if (!entity.IDLE_ANIMATION.isStarted()) {
                entity.IDLE_ANIMATION.start((int) ageInTicks);
            }
            this.animate(entity.IDLE_ANIMATION, GrimoireAnimations.IDLE, ageInTicks, 1.0F);
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, 
                                int packedOverlay, int color) {
        // Only the seven top-level parts are drawn, each carrying its rotation child; root has no
        // cubes of its own, so no geometry is skipped.
        cover_left.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        cover_right.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        book_spine.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        pages_left.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        pages_right.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        flipping_page_left.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
        flipping_page_right.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }
}
