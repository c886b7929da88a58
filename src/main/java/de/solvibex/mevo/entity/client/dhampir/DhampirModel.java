/*
 * Defines a plain humanoid body as three boxes (head, body and legs) and hands the baked root part
 * to SimpleBodyModel. createBodyLayer builds the mesh meant for LAYER_LOCATION. The constructor
 * takes the part baked from that mesh.
 */
package de.solvibex.mevo.entity.client.dhampir;

import de.solvibex.mevo.entity.client.SimpleBodyModel;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** A humanoid body, shared by the dhampir and the blood frenzy clone. */
public class DhampirModel<T extends Mob> extends SimpleBodyModel<T> {
    /**
     * Key for the baked layer. It must match the key the layer definition is registered under, or
     * baking cannot find it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "dhampir"), "main");

    public DhampirModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head spans y -8 to 0 from the root origin, so it rests on the body, which starts at
        // y 0.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        // The legs reuse the body's box size but are shifted down by 12, covering y 12 to 24.
        // Their UVs start at row 32, just below the body's 24x16 block at 16,16, so the two do not
        // overlap.
        root.addOrReplaceChild("legs", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        // 64x64 must match the texture sheet. Every UV block fits inside it, for example the
        // head's 2*(8+8)=32 by 8+8=16 pixels at 0,0.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
