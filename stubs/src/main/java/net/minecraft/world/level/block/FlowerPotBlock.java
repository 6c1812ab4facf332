// Stand-in for Minecraft's FlowerPotBlock (net.minecraft.world.level.block): a flower pot, empty or holding a plant.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

public class FlowerPotBlock extends Block {
    FlowerPotBlock(Identifier id, Property<?>... properties) { super(id, properties); }

    /** The plant in the pot ("potted_poppy" holds poppy), air for an empty pot. */
    public Block getPotted() {
        String p = getId().getPath();
        if (!p.startsWith("potted_")) return Blocks.AIR;
        String plant = p.substring(7);
        if (plant.equals("azalea_bush")) plant = "azalea";
        else if (plant.equals("flowering_azalea_bush")) plant = "flowering_azalea";
        return Blocks.byId(Identifier.fromNamespaceAndPath(getId().getNamespace(), plant));
    }
}
