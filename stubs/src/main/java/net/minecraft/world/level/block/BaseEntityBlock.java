// Stand-in for Minecraft's BaseEntityBlock (net.minecraft.world.level.block): a block that keeps a block entity.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    BaseEntityBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    /**
     * Returns a bare block entity; Minecraft leaves this to subclasses.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state) {}; }
}
