/*
 * Defines the wisp as a small cube core with a thin tail box hanging below it, and hands the baked
 * root to SimpleBodyModel.
 */
package de.solvibex.mevo.entity.client.wisp;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.WispEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** The wisp: a glowing core with a trailing tail. */
public class WispModel<T extends WispEntity> extends SimpleBodyModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "wisp"), "main");

    public WispModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 6-unit core is centred on a pivot at y 14, so it spans y 11 to 17.
        root.addOrReplaceChild("core", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.offset(0.0F, 14.0F, 0.0F));
        // The tail pivots at y 17, the core's bottom edge, and hangs 6 down to y 23. The two boxes
        // therefore touch without overlapping.
        root.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(0, 12)
                .addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F), PartPose.offset(0.0F, 17.0F, 0.0F));
        // The core's UVs take 24x12 from 0,0. The tail's 12x9 block starts at row 12, directly
        // below it.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
