// Stand-in for Minecraft's BlockAttachedEntity (net.minecraft.world.entity.decoration): an entity fixed to a block cell.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockPos pos;

    protected BlockAttachedEntity(Level level, BlockPos pos) {
        super(level);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }

    /** Moves the entity to another cell and re-places it there. */
    public void setPos(BlockPos pos) {
        this.pos = pos;
        recalculatePosition();
    }

    protected abstract void recalculatePosition();

    @Override
    public void syncFrom(Entity other) {
        if (other instanceof BlockAttachedEntity b) pos = b.pos;
        super.syncFrom(other);
    }
}
