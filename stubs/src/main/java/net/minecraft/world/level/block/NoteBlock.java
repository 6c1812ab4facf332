// Stand-in for Minecraft's NoteBlock (net.minecraft.world.level.block): a note block.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class NoteBlock extends Block {
    NoteBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
