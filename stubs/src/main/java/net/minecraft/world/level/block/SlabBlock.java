// Stand-in for Minecraft's SlabBlock (net.minecraft.world.level.block): a half block that doubles up.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    SlabBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState here = existing(ctx);
        // A slab that is already double gives null here; Minecraft's version returns the double
        // state again without that check.
        if (here.is(this)) return here.getValue(TYPE) == SlabType.DOUBLE ? null
            : here.setValue(TYPE, SlabType.DOUBLE).setValue(BlockStateProperties.WATERLOGGED, false);
        return defaultBlockState().setValue(TYPE, upperHalf(ctx) ? SlabType.TOP : SlabType.BOTTOM)
            .setValue(BlockStateProperties.WATERLOGGED, water(here));
    }
}
