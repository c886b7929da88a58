/*
 * Builds a one-cube model for lesser elementals and passes the baked root to SimpleBodyModel.
 * Every LesserElementalEntity subtype shares this geometry. Each entity type supplies its own
 * texture through getTexture.
 */
package de.solvibex.mevo.entity.client.elemental;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.elemental.LesserElementalEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** A lesser elemental: one floating elemental core. */
public class LesserElementalModel<T extends LesserElementalEntity> extends SimpleBodyModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "lesser_elemental"), "main");

    public LesserElementalModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 10-unit cube is centred on a pivot offset to y 14, so it spans y 9 to 19 and leaves
        // a gap below it down to y 24.
        root.addOrReplaceChild("core", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F), PartPose.offset(0.0F, 14.0F, 0.0F));
        // The cube's UVs need 2*(10+10)=40 by 10+10=20 pixels from 0,0, which fits inside the
        // 64x64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
