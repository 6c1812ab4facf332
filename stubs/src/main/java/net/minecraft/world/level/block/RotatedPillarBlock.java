// Stand-in for Minecraft's RotatedPillarBlock (net.minecraft.world.level.block): a block lying along an axis (logs, pillars).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    RotatedPillarBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
}
