/*
 * Defines the crescent's mesh: a single flat box, 16 pixels wide, 2 tall and 4 deep, centred on
 * the origin, on a 64x64 texture. The blade has no curve of its own; it only turns as a whole with
 * the yaw that SimpleBodyModel applies.
 */
package de.solvibex.mevo.entity.client.crescent;

import de.solvibex.mevo.entity.client.SimpleBodyModel;
import de.solvibex.mevo.entity.custom.CrescentEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** The crescent slash: one flat curved blade. */
public class CrescentModel<T extends CrescentEntity> extends SimpleBodyModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("mevo", "crescent"), "main");

    public CrescentModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Spanning -8 to 8 on x centres the blade; at 16 pixels per block it is one block wide and
        // one eighth of a block thick.
        root.addOrReplaceChild("blade", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-8.0F, -1.0F, -2.0F, 16.0F, 2.0F, 4.0F), PartPose.offset(0.0F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 64, 64);
    }
}
