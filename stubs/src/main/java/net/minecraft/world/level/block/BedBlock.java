// Stand-in for Minecraft's BedBlock (net.minecraft.world.level.block): a two-block bed placed from its foot.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    BedBlock(Identifier id, Property<?>... properties) {
        super(id, properties);
        facing = Facing.ALONG;
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState s = super.getStateForPlacement(ctx);
        return s != null && roomAt(ctx, ctx.getClickedPos().relative(s.getValue(FACING))) ? s.setValue(PART, BedPart.FOOT) : null;
    }

    /**
     * Returns a bare anonymous block entity; Minecraft's bed gives a BedBlockEntity that carries
     * the bed's colour.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state) {}; }
}
