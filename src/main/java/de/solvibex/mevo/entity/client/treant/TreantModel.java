/*
 * Defines the treant as a tall trunk box topped by a wider crown box, and passes the baked root to
 * SimpleBodyModel.
 */
package de.solvibex.mevo.entity.client.treant;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.TreantEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** The treant: a trunk with a leafy crown. */
public class TreantModel<T extends TreantEntity> extends SimpleBodyModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "treant"), "main");

    public TreantModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot at y 24 with a box reaching 28 upward puts the trunk from y -4 to 24, taller
        // than a 24-unit humanoid.
        root.addOrReplaceChild("trunk", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-6.0F, -28.0F, -5.0F, 12.0F, 28.0F, 10.0F), PartPose.offset(0.0F, 24.0F, 0.0F));
        // The crown is offset to y -4 and extends 8 upward, so it spans y -12 to -4 and sits right
        // on the trunk. Its 18x16 footprint overhangs the 12x10 trunk by 3 units on every side.
        root.addOrReplaceChild("crown", CubeListBuilder.create().texOffs(0, 38)
                .addBox(-9.0F, -8.0F, -8.0F, 18.0F, 8.0F, 16.0F), PartPose.offset(0.0F, -4.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
