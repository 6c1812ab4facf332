// Stand-in for Minecraft's TrapDoorBlock (net.minecraft.world.level.block): a trapdoor, hinged on the side it was clicked on.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    TrapDoorBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    /**
     * Unlike Minecraft, which opens and powers a trapdoor placed beside a redstone signal, this
     * stub never checks power, so OPEN keeps its default value.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        BlockState s = defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, water(existing(ctx)));
        if (!ctx.replacingClickedOnBlock() && face.getAxis().isHorizontal())
            return s.setValue(FACING, face).setValue(HALF, ctx.getClickLocation().y - ctx.getClickedPos().getY() > 0.5 ? Half.TOP : Half.BOTTOM);
        return s.setValue(FACING, ctx.getHorizontalDirection().getOpposite()).setValue(HALF, face == Direction.UP ? Half.BOTTOM : Half.TOP);
    }
}
