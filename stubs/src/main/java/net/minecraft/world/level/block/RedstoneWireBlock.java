// Stand-in for Minecraft's RedstoneWireBlock (net.minecraft.world.level.block): redstone dust.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class RedstoneWireBlock extends Block {
    RedstoneWireBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
