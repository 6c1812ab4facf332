// Stand-in for Minecraft's ComposterBlock (net.minecraft.world.level.block): a composter.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class ComposterBlock extends Block {
    ComposterBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
