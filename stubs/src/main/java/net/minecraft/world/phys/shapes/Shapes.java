// Stand-in for Minecraft's Shapes (net.minecraft.world.phys.shapes): makes VoxelShapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    private static final VoxelShape EMPTY = new Boxes(List.of());
    private static final VoxelShape BLOCK = new Boxes(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape create(AABB box) { return new Boxes(List.of(box)); }

    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    /**
     * Boxes are only listed together here, not merged or deduplicated as Minecraft's or does.
     */
    public static VoxelShape or(VoxelShape a, VoxelShape... more) {
        List<AABB> all = new ArrayList<>(a.toAabbs());
        for (VoxelShape s : more) all.addAll(s.toAabbs());
        return new Boxes(all);
    }

    private static final class Boxes extends VoxelShape {
        Boxes(List<AABB> boxes) { super(boxes); }
    }
}
