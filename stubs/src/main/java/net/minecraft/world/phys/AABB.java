// Stand-in for Minecraft's AABB (net.minecraft.world.phys): an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

    public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }

    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }

    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public double getXsize() { return maxX - minX; }

    public double getYsize() { return maxY - minY; }

    public double getZsize() { return maxZ - minZ; }

    /** Where the segment from -> to first enters the box (slab method). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {0.0, 1.0};
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (!slab(from.x, dx, minX, maxX, t) || !slab(from.y, dy, minY, maxY, t) || !slab(from.z, dz, minZ, maxZ, t))
            return Optional.empty();
        // A segment starting inside the box gives its start here; Minecraft's clip looks only for
        // a face crossed on the way in and gives empty.
        if (contains(from) && t[0] == 0.0) return Optional.of(from);
        return Optional.of(new Vec3(from.x + dx * t[0], from.y + dy * t[0], from.z + dz * t[0]));
    }

    private static boolean slab(double start, double d, double min, double max, double[] t) {
        if (Math.abs(d) < 1.0E-12) return start >= min && start <= max;
        double a = (min - start) / d, b = (max - start) / d;
        if (a > b) { double s = a; a = b; b = s; }
        t[0] = Math.max(t[0], a);
        t[1] = Math.min(t[1], b);
        return t[0] <= t[1];
    }

    @Override public boolean equals(Object o) {
        // Compares with ==, so 0.0 and -0.0 match here, unlike Minecraft's Double.compare.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }

    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
