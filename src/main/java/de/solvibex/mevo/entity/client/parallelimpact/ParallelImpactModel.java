/*
 * Builds and animates a client-side model of flat, textured quads for the ParallelImpactEntity.
 * The static createBodyLayer describes the part tree, and the constructor receives the baked form
 * of that tree and looks up its ten top-level parts by name. On each frame, setupAnim resets every
 * part, starts the entity's own IMPACT_ANIMATION state the first time it is seen, and applies the
 * IMPACT keyframes. renderToBuffer then draws the ten top-level parts, and each one draws its
 * nested children.
 */
package de.solvibex.mevo.entity.client.parallelimpact;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.entity.custom.ParallelImpactEntity;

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

public class ParallelImpactModel<T extends ParallelImpactEntity> extends HierarchicalModel<T> {
	/**
	 * Identifies this model's layer: namespace "mevo", path "parallel_impact", layer name "main".
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("mevo", "parallel_impact"), "main");
	/**
	 * The baked tree root. It is not drawn directly, but root() hands it to HierarchicalModel for
	 * part lookup and pose resets.
	 */
	private final ModelPart root;
	private final ModelPart impact1;
	private final ModelPart impact2;
	private final ModelPart impact6;
	private final ModelPart impact7;
	private final ModelPart impact8;
	private final ModelPart impact3;
	private final ModelPart impact4;
	private final ModelPart impact5;
	private final ModelPart impact9;
	private final ModelPart impact10;

	/**
	 * Each getChild name must match a top-level name added in createBodyLayer, or the lookup
	 * fails. The nested groups (impact11 to impact18) and the cube_r parts get no fields and are
	 * reached only through these parents.
	 */
	public ParallelImpactModel(ModelPart root) {
		this.root = root;
		this.impact1 = root.getChild("impact1");
		this.impact2 = root.getChild("impact2");
		this.impact6 = root.getChild("impact6");
		this.impact7 = root.getChild("impact7");
		this.impact8 = root.getChild("impact8");
		this.impact3 = root.getChild("impact3");
		this.impact4 = root.getChild("impact4");
		this.impact5 = root.getChild("impact5");
		this.impact9 = root.getChild("impact9");
		this.impact10 = root.getChild("impact10");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The only top-level part with its own box. Its depth is 0, so it is a flat 2 by 15 plane.
		// The pivot sits at y 21, near the usual ground line of y 24 in model space, and it is
		// tilted 0.5236 rad (about 30 degrees) around z.
		PartDefinition impact1 = partdefinition.addOrReplaceChild("impact1", CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 15.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 21.0F, 1.0F, 0.0F, 0.0F, 0.5236F));

		// The box's z of 0.001 combines with the pivot z of -1 to give -0.999, just off impact1's
		// plane at local z -1. The rotation is around z only, so the two quads stay parallel but
		// never coplanar, and they don't flicker against each other.
		PartDefinition cube_r1 = impact1.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -7.0F, 0.001F, 3.0F, 8.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -1.0F, 0.0F, 0.0F, -1.309F));

		// An empty cube list makes this part a pure pivot group. Its cube_r children carry all the
		// geometry, so rotating impact2 in an animation moves them together.
		PartDefinition impact2 = partdefinition.addOrReplaceChild("impact2", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		PartDefinition cube_r2 = impact2.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(1, 21).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3199F, 3.3248F, -0.9757F, 2.9391F, -0.1266F, -2.385F));

		PartDefinition cube_r3 = impact2.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, 5.0F, -1.0F, 0.1766F, 0.2173F, 0.3684F));

		// Nested group holding exact copies of cube_r2 and cube_r3: same box, same pose. The
		// copies show up a second time, shifted 2 along z and tilted -0.2182 rad around x.
		PartDefinition impact12 = impact2.addOrReplaceChild("impact12", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, -0.2182F, 0.0F, 0.0F));

		PartDefinition cube_r4 = impact12.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(1, 21).addBox(-0.5F, -2.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3199F, 3.3248F, -0.9757F, 2.9391F, -0.1266F, -2.385F));

		PartDefinition cube_r5 = impact12.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, 5.0F, -1.0F, 0.1766F, 0.2173F, 0.3684F));

		PartDefinition impact6 = partdefinition.addOrReplaceChild("impact6", CubeListBuilder.create(), PartPose.offset(2.0F, 22.0F, 0.0F));

		PartDefinition cube_r6 = impact6.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, 4.0F, -1.0F, 0.5017F, 0.4582F, 1.0655F));

		// Same pattern as impact12: the one child repeats its sibling cube_r6 under an extra
		// offset of 2 along z and a -0.6981 rad x rotation. The other nested groups (impact14 to
		// impact18 and impact11) repeat their parent's cube the same way.
		PartDefinition impact13 = impact6.addOrReplaceChild("impact13", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, -0.6981F, 0.0F, 0.0F));

		PartDefinition cube_r7 = impact13.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, 4.0F, -1.0F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact7 = partdefinition.addOrReplaceChild("impact7", CubeListBuilder.create(), PartPose.offsetAndRotation(-1.0927F, 24.2064F, -1.1883F, 0.0434F, -0.6023F, -0.7657F));

		PartDefinition cube_r8 = impact7.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact14 = impact7.addOrReplaceChild("impact14", CubeListBuilder.create(), PartPose.offsetAndRotation(3.0F, 0.0F, 2.0F, 1.0033F, -0.6023F, -0.7657F));

		PartDefinition cube_r9 = impact14.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact8 = partdefinition.addOrReplaceChild("impact8", CubeListBuilder.create(), PartPose.offsetAndRotation(-0.0927F, 24.2064F, -1.1883F, 0.1584F, -0.5202F, -0.0987F));

		PartDefinition cube_r10 = impact8.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 2.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact15 = impact8.addOrReplaceChild("impact15", CubeListBuilder.create(), PartPose.offsetAndRotation(3.0F, -2.0F, 3.0F, 0.1584F, -0.5202F, -0.0987F));

		PartDefinition cube_r11 = impact15.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 2.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact3 = partdefinition.addOrReplaceChild("impact3", CubeListBuilder.create(), PartPose.offsetAndRotation(-1.112F, 17.216F, -1.3252F, -0.0796F, -0.7612F, -0.9801F));

		PartDefinition cube_r12 = impact3.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact16 = impact3.addOrReplaceChild("impact16", CubeListBuilder.create(), PartPose.offsetAndRotation(1.0F, 0.0F, 2.0F, -0.2308F, 0.0687F, -0.0601F));

		PartDefinition cube_r13 = impact16.addOrReplaceChild("cube_r13", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact4 = partdefinition.addOrReplaceChild("impact4", CubeListBuilder.create(), PartPose.offsetAndRotation(-5.112F, 16.216F, -1.3252F, 0.5546F, -0.5568F, -1.9597F));

		PartDefinition cube_r14 = impact4.addOrReplaceChild("cube_r14", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact17 = impact4.addOrReplaceChild("impact17", CubeListBuilder.create(), PartPose.offsetAndRotation(1.0F, 2.0F, 3.0F, 1.5889F, 0.9296F, -1.7519F));

		PartDefinition cube_r15 = impact17.addOrReplaceChild("cube_r15", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		// impact5 is the only top-level group with no nested duplicate. Its single quad also uses
		// a fractional box origin where the other quads use (-3, -5, 0).
		PartDefinition impact5 = partdefinition.addOrReplaceChild("impact5", CubeListBuilder.create(), PartPose.offsetAndRotation(-5.112F, 18.216F, -1.3252F, -0.3444F, -0.2506F, 2.208F));

		PartDefinition cube_r16 = impact5.addOrReplaceChild("cube_r16", CubeListBuilder.create().texOffs(1, 21).addBox(-2.3629F, -3.7628F, 0.0582F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.9073F, 3.7936F, 0.1883F, 0.5017F, 0.4582F, 1.0655F));

		PartDefinition impact9 = partdefinition.addOrReplaceChild("impact9", CubeListBuilder.create(), PartPose.offsetAndRotation(0.888F, 17.216F, -1.3252F, -0.0796F, -0.7612F, -0.9801F));

		// impact9 and impact10 use a different inner pose (0.616, 0.2714, 1.382) than the other
		// groups' 0.5017, 0.4582, 1.0655. All of them share the same 1 by 4 by 0 box at texture
		// offset 1, 21.
		PartDefinition cube_r17 = impact9.addOrReplaceChild("cube_r17", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0927F, 4.7936F, 0.1883F, 0.616F, 0.2714F, 1.382F));

		PartDefinition impact11 = impact9.addOrReplaceChild("impact11", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 2.7272F, 0.7665F, -1.0699F));

		PartDefinition cube_r18 = impact11.addOrReplaceChild("cube_r18", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0927F, 4.7936F, 0.1883F, 0.616F, 0.2714F, 1.382F));

		PartDefinition impact10 = partdefinition.addOrReplaceChild("impact10", CubeListBuilder.create(), PartPose.offsetAndRotation(1.888F, 16.216F, -1.3252F, -0.3821F, -0.6796F, -0.5264F));

		PartDefinition cube_r19 = impact10.addOrReplaceChild("cube_r19", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0927F, 2.7936F, 0.1883F, 0.616F, 0.2714F, 1.382F));

		PartDefinition impact18 = impact10.addOrReplaceChild("impact18", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, -0.165F, 0.3147F, -0.3061F));

		PartDefinition cube_r20 = impact18.addOrReplaceChild("cube_r20", CubeListBuilder.create().texOffs(1, 21).addBox(-3.0F, -5.0F, 0.0F, 1.0F, 4.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0927F, 2.7936F, 0.1883F, 0.616F, 0.2714F, 1.382F));

		// All UVs are laid out for a 32 by 32 texture. For example, texOffs(1, 21) with a 1 by 4
		// by 0 box uses only the region near (1, 21), well inside those bounds.
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// animate adds keyframe offsets on top of each part's current pose. Resetting every
		// descendant first stops the offsets from piling up from one frame to the next.
		this.root().getAllParts().forEach(ModelPart::resetPose);
		// The AnimationState lives on the entity, so each instance tracks its own timing. Starting
		// it only once pins time zero to the first animated frame; without the check it would
		// restart every frame and stay frozen at its start.
		if(!entity.IMPACT_ANIMATION.isStarted()) {
				// The cast drops the partial tick, so the start time is a whole tick. For example,
				// an ageInTicks of 12.7 records 12.
				entity.IMPACT_ANIMATION.start((int)ageInTicks);
		}
		// Plays ParallelImpactAnimations.IMPACT at speed 1.0. Its channels act on parts found by
		// name under root(), so renaming a part in createBodyLayer also requires renaming it in
		// that animation.
		this.animate(entity.IMPACT_ANIMATION, ParallelImpactAnimations.IMPACT, ageInTicks, 1.0f);

	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Only the ten top-level parts are drawn, and each draws its own descendants, so every
		// quad is emitted once. A new top-level part added in createBodyLayer also needs a field,
		// a lookup in the constructor and a render call here, or it stays invisible.
		impact1.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact2.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact6.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact7.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact8.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact3.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact4.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact5.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact9.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		impact10.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}

	@Override
	public ModelPart root() {
		return root;
	}
}
