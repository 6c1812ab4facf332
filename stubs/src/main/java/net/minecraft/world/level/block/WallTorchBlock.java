// Stand-in for Minecraft's WallTorchBlock (net.minecraft.world.level.block): a torch on a wall.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class WallTorchBlock extends BaseTorchBlock {
    WallTorchBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    { facing = Facing.WALL; }
}
