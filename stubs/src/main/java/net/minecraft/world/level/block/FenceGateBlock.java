// Stand-in for Minecraft's FenceGateBlock (net.minecraft.world.level.block): a fence gate.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    FenceGateBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    { facing = Facing.ALONG; }
}
