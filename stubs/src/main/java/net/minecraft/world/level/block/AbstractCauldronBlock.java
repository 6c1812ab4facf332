// Stand-in for Minecraft's AbstractCauldronBlock (net.minecraft.world.level.block): a cauldron, empty or filled.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractCauldronBlock extends Block {
    AbstractCauldronBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
