// Stand-in for Minecraft's TorchBlock (net.minecraft.world.level.block): a standing torch.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class TorchBlock extends BaseTorchBlock {
    TorchBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
