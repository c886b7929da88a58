// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

// x y z, each absolute or relative to the source ("~", "~2").
public record WorldCoordinates(double x, double y, double z, boolean relativeX, boolean relativeY, boolean relativeZ) {
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(relativeX ? at.x + x : x, relativeY ? at.y + y : y, relativeZ ? at.z + z : z);
    }
}
