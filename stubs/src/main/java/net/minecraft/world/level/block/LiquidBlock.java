// Stand-in for Minecraft's LiquidBlock (net.minecraft.world.level.block): water or lava.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class LiquidBlock extends Block {
    LiquidBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
