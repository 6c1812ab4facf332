// Stand-in for Minecraft's GrindstoneBlock (net.minecraft.world.level.block): a grindstone.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Minecraft's grindstone extends FaceAttachedHorizontalDirectionalBlock instead.
 */
public class GrindstoneBlock extends HorizontalDirectionalBlock {
    GrindstoneBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
