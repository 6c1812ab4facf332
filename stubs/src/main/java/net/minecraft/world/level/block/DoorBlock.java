// Stand-in for Minecraft's DoorBlock (net.minecraft.world.level.block): a two-block door with a hinge side.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class DoorBlock extends Block {
    DoorBlock(Identifier id, Property<?>... properties) {
        super(id, properties);
        facing = Facing.ALONG;
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState s = super.getStateForPlacement(ctx);
        return s == null ? null : s.setValue(BlockStateProperties.DOOR_HINGE, hinge(ctx));
    }

    /** Next to a door of the same kind the new one mirrors it; otherwise the side of the face that was clicked. */
    private DoorHingeSide hinge(BlockPlaceContext ctx) {
        Direction f = ctx.getHorizontalDirection();
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // Unlike Minecraft, which first weighs how many full-collision blocks border each side of
        // both door halves, this stub looks only at a same-kind lower door beside it before the
        // click position decides.
        if (level != null) {
            boolean left = isLowerDoor(level.getBlockState(pos.relative(f.getCounterClockWise())));
            boolean right = isLowerDoor(level.getBlockState(pos.relative(f.getClockWise())));
            if (left && !right) return DoorHingeSide.RIGHT;
            if (right && !left) return DoorHingeSide.LEFT;
        }
        Vec3 at = ctx.getClickLocation();
        double dx = at.x - pos.getX(), dz = at.z - pos.getZ();
        int sx = f.getStepX(), sz = f.getStepZ();
        boolean rightHinge = sx < 0 && dz < 0.5 || sx > 0 && dz > 0.5 || sz < 0 && dx > 0.5 || sz > 0 && dx < 0.5;
        return rightHinge ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }

    private boolean isLowerDoor(BlockState s) {
        return s.is(this) && s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
    }
}
