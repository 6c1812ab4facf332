// Stand-in for Minecraft's StairBlock (net.minecraft.world.level.block): stairs.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block {
    StairBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    { facing = Facing.ALONG; }
}
