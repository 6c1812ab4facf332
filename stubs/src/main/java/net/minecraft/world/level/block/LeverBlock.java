// Stand-in for Minecraft's LeverBlock (net.minecraft.world.level.block): a lever.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class LeverBlock extends HorizontalDirectionalBlock {
    LeverBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
