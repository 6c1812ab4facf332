// Stand-in for Minecraft's AnvilBlock (net.minecraft.world.level.block): an anvil.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Extends no FallingBlock here, unlike Minecraft's anvil.
 */
public class AnvilBlock extends HorizontalDirectionalBlock {
    AnvilBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    { facing = Facing.CLOCKWISE; }
}
