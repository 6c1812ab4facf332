// Stand-in for Minecraft's CakeBlock (net.minecraft.world.level.block): a cake.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CakeBlock extends Block {
    CakeBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
