// Stand-in for Minecraft's ButtonBlock (net.minecraft.world.level.block): a button.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class ButtonBlock extends HorizontalDirectionalBlock {
    ButtonBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
