// Stand-in for Minecraft's SignBlockEntity (net.minecraft.world.level.block.entity): a sign's front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    /**
     * No block update is sent here, unlike Minecraft, which marks the sign updated after a change.
     */
    public boolean setText(SignText text, SignTextSlot slot) {
        if (slot == SignTextSlot.FRONT) {
            if (text.equals(front)) return false;
            front = text;
        } else {
            if (text.equals(back)) return false;
            back = text;
        }
        return true;
    }
}
