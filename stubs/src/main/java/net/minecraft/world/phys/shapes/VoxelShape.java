// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): a block shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Boxes are kept exactly as given, overlaps included, whereas Minecraft's shapes are voxel grids
 * whose toAabbs may split or merge boxes.
 */
public abstract class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double x0 = Double.MAX_VALUE, y0 = x0, z0 = x0, x1 = -x0, y1 = -x0, z1 = -x0;
        for (AABB b : boxes) {
            x0 = Math.min(x0, b.minX); y0 = Math.min(y0, b.minY); z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX); y1 = Math.max(y1, b.maxY); z1 = Math.max(z1, b.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
