// Stand-in for Minecraft's GlowItemFrame (net.minecraft.world.entity.decoration): a glowing item frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(Level level, BlockPos pos, Direction direction) {
        super(level, pos, direction);
    }

    @Override
    protected ItemFrame create(Level other) {
        return new GlowItemFrame(other, pos, direction);
    }
}
