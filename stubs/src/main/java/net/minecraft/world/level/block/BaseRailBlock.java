// Stand-in for Minecraft's BaseRailBlock (net.minecraft.world.level.block): a rail.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class BaseRailBlock extends Block {
    BaseRailBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
