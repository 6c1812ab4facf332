// Stand-in for Minecraft's CauldronBlock (net.minecraft.world.level.block): the cauldron kinds (empty, water, lava, powder snow).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class CauldronBlock extends AbstractCauldronBlock {
    CauldronBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
