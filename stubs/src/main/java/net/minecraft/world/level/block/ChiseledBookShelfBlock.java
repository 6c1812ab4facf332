// Stand-in for Minecraft's ChiseledBookShelfBlock (net.minecraft.world.level.block): a bookshelf with six book slots.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class ChiseledBookShelfBlock extends BaseEntityBlock {
    public static final List<BooleanProperty> SLOT_OCCUPIED_PROPERTIES = BlockStateProperties.CHISELED_BOOKSHELF_SLOTS;

    ChiseledBookShelfBlock(Identifier id, Property<?>... properties) { super(id, properties); }
}
