// Stand-in for Minecraft's CartographyTableBlock (net.minecraft.world.level.block): a cartography table.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CartographyTableBlock extends CraftingTableBlock {
    CartographyTableBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
