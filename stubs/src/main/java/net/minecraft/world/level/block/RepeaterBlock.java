// Stand-in for Minecraft's RepeaterBlock (net.minecraft.world.level.block): a redstone repeater.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class RepeaterBlock extends HorizontalDirectionalBlock {
    RepeaterBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
