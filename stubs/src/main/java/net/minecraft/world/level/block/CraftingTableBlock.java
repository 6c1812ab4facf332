// Stand-in for Minecraft's CraftingTableBlock (net.minecraft.world.level.block): a crafting table (and the other work tables).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CraftingTableBlock extends Block {
    CraftingTableBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
