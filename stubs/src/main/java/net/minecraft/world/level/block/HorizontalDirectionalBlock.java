// Stand-in for Minecraft's HorizontalDirectionalBlock (net.minecraft.world.level.block): a block that faces one of four horizontal ways.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    HorizontalDirectionalBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
}
