package de.solvibex.mevo.entity.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** A model whose whole body turns with the entity's head; the subclasses build the body's parts. */
public abstract class SimpleBodyModel<T extends Entity> extends HierarchicalModel<T> {

    private final ModelPart root;

    protected SimpleBodyModel(ModelPart root) {
        this.root = root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.yRot = netHeadYaw * ((float) Math.PI / 180F);
    }

    @Override
    public ModelPart root() {
        return root;
    }
}
