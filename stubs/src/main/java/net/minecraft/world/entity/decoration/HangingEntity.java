// Stand-in for Minecraft's HangingEntity (net.minecraft.world.entity.decoration): an entity hung on a block face.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends BlockAttachedEntity {
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(Level level, BlockPos pos, Direction direction) {
        super(level, pos);
        setDirection(direction);
    }

    @Override
    public Direction getDirection() { return direction; }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        if (direction == Direction.UP || direction == Direction.DOWN) {
            setXRot(direction == Direction.UP ? -90 : 90);
            setYRot(0);
        } else {
            setXRot(0);
            setYRot(switch (direction) {
                case SOUTH -> 0;
                case WEST -> 90;
                case NORTH -> 180;
                default -> 270;
            });
        }
        setOldPosAndRot();
        recalculatePosition();
    }

    /** Size of the hung thing in blocks, along the wall: width, height. */
    protected abstract double width();

    protected abstract double height();

    protected double depth() { return 1.0 / 16.0; }

    static int stepY(Direction d) { return d == Direction.UP ? 1 : d == Direction.DOWN ? -1 : 0; }

    /** The centre: the cell's centre moved back against the wall, half-shifted for even sizes. */
    protected double[] centre() {
        double off = 0.5 - depth() / 2;
        double cx = pos.getX() + 0.5 - direction.getStepX() * off;
        double cy = pos.getY() + 0.5 - stepY(direction) * off;
        double cz = pos.getZ() + 0.5 - direction.getStepZ() * off;
        if (stepY(direction) == 0) {
            Direction left = direction.getClockWise().getOpposite();
            if (((int) Math.round(width())) % 2 == 0) {
                cx += left.getStepX() * 0.5;
                cz += left.getStepZ() * 0.5;
            }
            if (((int) Math.round(height())) % 2 == 0) cy += 0.5;
        }
        return new double[]{cx, cy, cz};
    }

    @Override
    protected void recalculatePosition() {
        double[] c = centre();
        super.setPos(c[0], c[1], c[2]);
    }

    @Override
    public AABB getBoundingBox() {
        double[] c = centre();
        double w = width() / 2, h = height() / 2, d = depth() / 2;
        double hx, hy, hz;
        if (stepY(direction) != 0) {
            hx = w; hy = d; hz = h;
        } else if (direction.getStepX() != 0) {
            hx = d; hy = h; hz = w;
        } else {
            hx = w; hy = h; hz = d;
        }
        return new AABB(c[0] - hx, c[1] - hy, c[2] - hz, c[0] + hx, c[1] + hy, c[2] + hz);
    }

    /**
     * These report the hung thing's own size, while Minecraft's entity types give paintings and
     * item frames a fixed 0.5 by 0.5 size, whatever box the entity computes.
     */
    @Override
    public float getBbWidth() { return (float) width(); }

    @Override
    public float getBbHeight() { return (float) height(); }

    @Override
    public float getEyeHeight() { return 0; }

    @Override
    public Entity copyInto(Level other) {
        return null;
    }

    @Override
    public void syncFrom(Entity other) {
        super.syncFrom(other);
        if (other instanceof HangingEntity h && h.direction != direction) setDirection(h.direction);
        recalculatePosition();
    }
}
