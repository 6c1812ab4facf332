// Stand-in for Minecraft's ChestBlock (net.minecraft.world.level.block): a chest.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends BaseEntityBlock {
    ChestBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
