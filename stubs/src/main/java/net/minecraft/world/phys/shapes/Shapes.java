// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = create(0, 0, 0, 1, 1, 1);
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(x1, y1, z1, x2, y2, z2);
    }

    /**
     * A flat or zero-size box still gives a non-empty shape here, unlike Minecraft, which returns
     * empty() for it.
     */
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) boxes.addAll(s.toAabbs());
        return new VoxelShape(boxes);
    }
}
