// Stand-in for Minecraft's RailBlock (net.minecraft.world.level.block): the rail kinds.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class RailBlock extends BaseRailBlock {
    RailBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
