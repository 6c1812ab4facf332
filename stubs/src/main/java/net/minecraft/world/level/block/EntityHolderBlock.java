// Stand-in for Minecraft's EntityHolderBlock (net.minecraft.world.level.block): any other block with a block entity (furnaces, barrels, banners, heads...).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

class EntityHolderBlock extends BaseEntityBlock {
    EntityHolderBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
