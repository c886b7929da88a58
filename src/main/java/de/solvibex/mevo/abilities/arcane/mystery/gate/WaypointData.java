package de.solvibex.mevo.abilities.arcane.mystery.gate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A stored gate destination: a name, block coordinates and the dimension id. */
public record WaypointData(String name, int x, int y, int z, String dimensionKey) {

    public boolean isInDimension(ResourceKey<Level> dimension) {
        return dimensionKey.equals(dimension.location().toString());
    }
}
