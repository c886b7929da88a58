/*
 * Defines the tomekeeper as three boxes and hands the baked root to SimpleBodyModel.
 * TomekeeperRenderer bakes LAYER_LOCATION and passes the result to the constructor.
 * createBodyLayer supplies the mesh for that key.
 */
package de.solvibex.mevo.entity.client.tomekeeper;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.TomekeeperEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** The tomekeeper: a broad body, a head and a pair of legs. */
public class TomekeeperModel<T extends TomekeeperEntity> extends SimpleBodyModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "tomekeeper"), "main");

    public TomekeeperModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body's pivot sits at y 12 and its box reaches 12 upward, so it fills y 0 to 12 like
        // a torso but is 14 wide and 8 deep.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-7.0F, -12.0F, -4.0F, 14.0F, 12.0F, 8.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        // The head sits at the origin and spans y -8 to 0, resting on the body's top edge.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 20)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        // The legs fill y 12 to 24 below the body. Their UV block at 32,20 needs 2*(6+10)=32 by
        // 6+12=18 pixels, reaching exactly u 64 without touching the head block at 0,20.
        root.addOrReplaceChild("legs", CubeListBuilder.create().texOffs(32, 20)
                .addBox(-5.0F, 0.0F, -3.0F, 10.0F, 12.0F, 6.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        // The 64x64 sheet holds all three UV blocks, the largest being the body's 2*(8+14)=44 by
        // 8+12=20 at 0,0.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
