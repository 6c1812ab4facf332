// Stand-in for Minecraft's FenceBlock (net.minecraft.world.level.block): a fence.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class FenceBlock extends CrossCollisionBlock {
    FenceBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
