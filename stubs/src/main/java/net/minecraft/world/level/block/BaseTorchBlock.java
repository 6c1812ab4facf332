// Stand-in for Minecraft's BaseTorchBlock (net.minecraft.world.level.block): a torch, standing or on a wall.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class BaseTorchBlock extends Block {
    BaseTorchBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
