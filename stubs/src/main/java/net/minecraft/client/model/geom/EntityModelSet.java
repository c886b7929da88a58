// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

// The model layers: the game's own (the player) and those registered through RegisterLayerDefinitions.
public class EntityModelSet {
    public static final Map<ModelLayerLocation, LayerDefinition> LAYERS = new HashMap<>(Map.of(
            ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64)));

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = LAYERS.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.bakeRoot();
    }
}
