// Stand-in for Minecraft's CandleBlock (net.minecraft.world.level.block): candles, one to four.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class CandleBlock extends Block {
    CandleBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
