// Stand-in for Minecraft's sign blocks (net.minecraft.world.level.block): standing, wall and hanging signs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

class SignBlock extends BaseEntityBlock {
    SignBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    /**
     * Always a SignBlockEntity, while for hanging signs Minecraft makes a HangingSignBlockEntity.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
