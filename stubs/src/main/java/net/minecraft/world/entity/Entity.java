// Stand-in for Minecraft's Entity (net.minecraft.world.entity): a thing in a level with a position, a look and a box.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    protected boolean onGround;
    public boolean horizontalCollision;
    private boolean invisible;
    private boolean removed;
    private boolean placed;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        if (!placed) {
            placed = true;
            xo = x;
            yo = y;
            zo = z;
        }
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public float getYRot(float partialTicks) {
        if (partialTicks == 1.0f) return yRot;
        float d = (yRot - yRotO) % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return yRotO + d * partialTicks;
    }

    public float getXRot(float partialTicks) {
        return partialTicks == 1.0f ? xRot : xRotO + (xRot - xRotO) * partialTicks;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot));
    }

    public float getYHeadRot() { return yRot; }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Width and height of the entity's box; subclasses give their own size. */
    public float getBbWidth() { return 0.6f; }

    public float getBbHeight() { return 1.8f; }

    public float getEyeHeight() { return getBbHeight() * 0.85f; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getEyePosition(float partialTicks) {
        double px = xo + (x - xo) * partialTicks;
        double py = yo + (y - yo) * partialTicks + getEyeHeight();
        double pz = zo + (z - zo) * partialTicks;
        return new Vec3(px, py, pz);
    }

    public Vec3 getLookAngle() { return viewVector(xRot, yRot); }

    public Vec3 getViewVector(float partialTicks) {
        return viewVector(getXRot(partialTicks), getYRot(partialTicks));
    }

    /** The unit vector looking along a pitch and yaw in degrees (yaw 0 looks south, +z). */
    protected static Vec3 viewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new Vec3(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    public AABB getBoundingBox() {
        double h = getBbWidth() / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + getBbHeight(), z + h);
    }

    /** The horizontal direction of the entity's yaw. */
    public Direction getDirection() {
        int q = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (q) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean isSpectator() { return false; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    /**
     * Always false in this stub, unlike Minecraft, where it reads the entity's crouching flag, so
     * the crouching sizes in Player never apply.
     */
    public boolean isShiftKeyDown() { return false; }

    /**
     * Only sets the flag here; in Minecraft, discarding removes the entity through its level
     * callbacks.
     */
    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }

    /**
     * Only counts the tick and saves the old place and look, unlike Minecraft, whose tick runs the
     * base tick with fire, fluid and portal handling.
     */
    public void tick() {
        tickCount++;
        setOldPosAndRot();
    }

    /** Raycasts from the eye along the look, through the level's blocks. */
    public HitResult pick(double range, float partialTicks, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTicks);
        Vec3 to = from.add(getViewVector(partialTicks).scale(range));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** A copy of this entity in another level (same id, uuid, place and look), or null if it is not copied. */
    public Entity copyInto(Level other) {
        // Not a Minecraft method; any class that does not override it gives null.
        return null;
    }

    /** Takes over the place, look and state of the same entity in another level. */
    public void syncFrom(Entity other) {
        setPos(other.x, other.y, other.z);
        setYRot(other.yRot);
        setXRot(other.xRot);
        invisible = other.invisible;
        if (other.removed) removed = true;
    }

    protected void copyBase(Entity from) {
        id = from.id;
        uuid = from.uuid;
        syncFrom(from);
        setOldPosAndRot();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
