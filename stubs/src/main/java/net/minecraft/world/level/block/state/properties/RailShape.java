// Stand-in for Minecraft's RailShape (net.minecraft.world.level.block.state.properties): a rail's track shape.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/**
 * Constants hold only a name; Minecraft's RailShape also has isSlope, absent here.
 */
public enum RailShape implements StringRepresentable {
    NORTH_SOUTH("north_south"), EAST_WEST("east_west"), ASCENDING_EAST("ascending_east"), ASCENDING_WEST("ascending_west"), ASCENDING_NORTH("ascending_north"), ASCENDING_SOUTH("ascending_south"), SOUTH_EAST("south_east"), SOUTH_WEST("south_west"), NORTH_WEST("north_west"), NORTH_EAST("north_east");

    private final String name;

    RailShape(String name) { this.name = name; }

    @Override public String getSerializedName() { return name; }

    @Override public String toString() { return name; }
}
