// Stand-in for Minecraft's BlockPos (net.minecraft.core): integer block coordinates.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(Position pos) {
        return new BlockPos((int) Math.floor(pos.x()), (int) Math.floor(pos.y()), (int) Math.floor(pos.z()));
    }

    // 26 bits x, 26 bits z, 12 bits y
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public BlockPos immutable() { return this; }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int steps) { return offset(d.getStepX() * steps, d.getStepY() * steps, d.getStepZ() * steps); }

    public BlockPos above() { return above(1); }

    public BlockPos above(int steps) { return offset(0, steps, 0); }

    public BlockPos below() { return below(1); }

    public BlockPos below(int steps) { return offset(0, -steps, 0); }

    public BlockPos north() { return offset(0, 0, -1); }

    public BlockPos south() { return offset(0, 0, 1); }

    public BlockPos west() { return offset(-1, 0, 0); }

    public BlockPos east() { return offset(1, 0, 0); }
}
