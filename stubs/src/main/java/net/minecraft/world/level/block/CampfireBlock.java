// Stand-in for Minecraft's CampfireBlock (net.minecraft.world.level.block): a campfire.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CampfireBlock extends BaseEntityBlock {
    CampfireBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    { facing = Facing.ALONG; }
}
