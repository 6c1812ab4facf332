// Stand-in for Minecraft's Mirror (net.minecraft.world.level.block): reflection across a vertical plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /** No change. */
    NONE,
    /** Swaps north and south. */
    LEFT_RIGHT,
    /** Swaps east and west. */
    FRONT_BACK;

    public Direction mirror(Direction d) {
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z || this == FRONT_BACK && d.getAxis() == Direction.Axis.X)
            return d.getOpposite();
        return d;
    }
}
