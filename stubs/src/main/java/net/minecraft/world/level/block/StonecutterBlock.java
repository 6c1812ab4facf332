// Stand-in for Minecraft's StonecutterBlock (net.minecraft.world.level.block): a stonecutter.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class StonecutterBlock extends Block {
    StonecutterBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
