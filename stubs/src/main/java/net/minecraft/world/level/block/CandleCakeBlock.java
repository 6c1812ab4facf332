// Stand-in for Minecraft's CandleCakeBlock (net.minecraft.world.level.block): a cake with a candle.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CandleCakeBlock extends Block {
    CandleCakeBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
