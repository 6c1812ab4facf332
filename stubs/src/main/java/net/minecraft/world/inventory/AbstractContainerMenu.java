// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): an open container with its id and the carried stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack == null ? ItemStack.EMPTY : stack; }
}
