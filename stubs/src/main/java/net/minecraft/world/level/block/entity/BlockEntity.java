// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity): the extra data a block keeps (sign text, ...).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private Level level;

    /**
     * Unlike Minecraft's, takes no block entity type; the state stays fixed once set.
     */
    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.immutable();
        this.state = state;
    }

    public void setLevel(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    @Override public String toString() { return getClass().getSimpleName() + "{" + state + " at " + pos.toShortString() + "}"; }
}
