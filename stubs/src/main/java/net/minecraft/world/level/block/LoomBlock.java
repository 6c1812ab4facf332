// Stand-in for Minecraft's LoomBlock (net.minecraft.world.level.block): a loom.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class LoomBlock extends HorizontalDirectionalBlock {
    LoomBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
