// Stand-in for Minecraft's RespawnAnchorBlock (net.minecraft.world.level.block): a respawn anchor.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class RespawnAnchorBlock extends Block {
    RespawnAnchorBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
