// Stand-in for Minecraft's IronBarsBlock (net.minecraft.world.level.block): iron bars and glass panes.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class IronBarsBlock extends CrossCollisionBlock {
    IronBarsBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
