// Stand-in for Minecraft's CrossCollisionBlock (net.minecraft.world.level.block): a block joining its four neighbours (fences, panes).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class CrossCollisionBlock extends Block {
    CrossCollisionBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
