// Stand-in for Minecraft's LanternBlock (net.minecraft.world.level.block): a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    LanternBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
