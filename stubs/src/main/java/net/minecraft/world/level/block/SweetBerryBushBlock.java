// Stand-in for Minecraft's SweetBerryBushBlock (net.minecraft.world.level.block): a sweet berry bush.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class SweetBerryBushBlock extends Block {
    SweetBerryBushBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
