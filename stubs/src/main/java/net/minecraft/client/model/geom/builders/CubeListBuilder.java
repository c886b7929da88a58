// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    // Texture offsets only matter for drawing, which the stand-in does not do.
    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) { return this; }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(originX - grow.growX, originY - grow.growY, originZ - grow.growZ,
                originX + dimX + grow.growX, originY + dimY + grow.growY, originZ + dimZ + grow.growZ));
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ) {
        return addBox(originX, originY, originZ, dimX, dimY, dimZ, CubeDeformation.NONE);
    }

    public List<ModelPart.Cube> getCubes() { return List.copyOf(cubes); }
}
