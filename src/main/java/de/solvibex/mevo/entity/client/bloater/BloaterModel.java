/*
 * Builds the bloater's three-box mesh on a 64x64 texture: an 8-pixel cube head above the origin, a
 * wider 12x12x10 belly below it, and a block of legs starting 12 pixels lower. Rotation comes from
 * SimpleBodyModel, which turns the whole root with the head yaw.
 */
package de.solvibex.mevo.entity.client.bloater;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.BloaterEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** The bloater: a head on a swollen belly. */
public class BloaterModel<T extends BloaterEntity> extends SimpleBodyModel<T> {
    /**
     * Layer key that BloaterRenderer bakes; createBodyLayer has to be registered under this same
     * key for the bake to find it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "bloater"), "main");

    public BloaterModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("belly", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-6.0F, 0.0F, -5.0F, 12.0F, 12.0F, 10.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        // The 12-pixel offset puts the legs at y 12 to 24 in model space, where y grows downward,
        // right below the belly, which spans 0 to 12.
        root.addOrReplaceChild("legs", CubeListBuilder.create().texOffs(0, 40)
                .addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F), PartPose.offset(0.0F, 12.0F, 0.0F));
        // The texture offsets keep the parts apart on the sheet: the head uses rows 0 to 15, the
        // belly rows 16 to 37 and the legs rows 40 to 55.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
