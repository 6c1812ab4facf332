// Stand-in for Minecraft's WallBlock (net.minecraft.world.level.block): a wall.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class WallBlock extends Block {
    WallBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
