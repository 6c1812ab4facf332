// Stand-in for Minecraft's ComparatorBlock (net.minecraft.world.level.block): a redstone comparator.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class ComparatorBlock extends HorizontalDirectionalBlock {
    ComparatorBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
