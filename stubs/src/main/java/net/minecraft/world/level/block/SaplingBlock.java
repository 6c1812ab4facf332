// Stand-in for Minecraft's SaplingBlock (net.minecraft.world.level.block): a sapling.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class SaplingBlock extends Block {
    SaplingBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
