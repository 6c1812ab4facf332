// Stand-in for Minecraft's ItemFrame (net.minecraft.world.entity.decoration): a frame on a block face holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        super(level, pos, direction);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { setItem(stack, true); }

    /**
     * updateNeighbours is ignored here, unlike Minecraft, which then updates the comparator output
     * of neighbouring blocks.
     */
    public void setItem(ItemStack stack, boolean updateNeighbours) {
        item = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    public int getRotation() { return rotation; }

    public void setRotation(int rotation) { this.rotation = Math.floorMod(rotation, 8); }

    @Override
    protected double width() { return 12.0 / 16.0; }

    @Override
    protected double height() { return 12.0 / 16.0; }

    @Override
    public Entity copyInto(Level other) {
        ItemFrame f = create(other);
        f.copyBase(this);
        return f;
    }

    protected ItemFrame create(Level other) {
        return new ItemFrame(other, pos, direction);
    }

    @Override
    public void syncFrom(Entity other) {
        super.syncFrom(other);
        if (other instanceof ItemFrame f) {
            item = f.item.copy();
            rotation = f.rotation;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " facing " + direction + (item.isEmpty() ? "" : " with " + item);
    }
}
