// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): a player's 36 slots and selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int HOTBAR = 9;

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < HOTBAR; }

    public static int getSelectionSize() { return HOTBAR; }

    public int getContainerSize() { return INVENTORY_SIZE; }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(count);
        if (s.isEmpty()) items[slot] = ItemStack.EMPTY;
        return taken;
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items[selected]; }

    /** The first slot holding the same item as the stack, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty() && ItemStack.isSameItem(items[i], stack)) return i;
        }
        return -1;
    }

    /** The first empty slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) return i;
        }
        return -1;
    }

    /** A hotbar slot to put a picked item in: an empty one from the selected slot on, else the selected one. */
    public int getSuitableHotbarSlot() {
        for (int k = 0; k < HOTBAR; k++) {
            int i = (selected + k) % HOTBAR;
            if (items[i].isEmpty()) return i;
        }
        return selected;
    }

    /** Puts a stack in the hand: selects it if it is in the hotbar, else brings it to a hotbar slot. */
    public void addAndPickItem(ItemStack stack) {
        int found = findSlotMatchingItem(stack);
        if (isHotbarSlot(found)) {
            selected = found;
            return;
        }
        if (found >= 0) {
            pickSlot(found);
            return;
        }
        selected = getSuitableHotbarSlot();
        if (!items[selected].isEmpty()) {
            int free = getFreeSlot();
            if (free >= 0) items[free] = items[selected];
        }
        items[selected] = stack;
    }

    /** Swaps a main-inventory slot with a suitable hotbar slot and selects it. */
    public void pickSlot(int slot) {
        selected = getSuitableHotbarSlot();
        ItemStack held = items[selected];
        items[selected] = items[slot];
        items[slot] = held;
    }

    /** Adds a stack: fills matching stacks first, then empty slots. Takes what it stores from the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int start = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < items.length && !stack.isEmpty(); k++) {
                int i = k == 0 ? selected : k == selected ? 0 : k;
                ItemStack s = items[i];
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItem(s, stack)) {
                    int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                    if (move > 0) {
                        s.grow(move);
                        stack.shrink(move);
                    }
                } else if (pass == 1 && s.isEmpty()) {
                    int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items[i] = stack.copyWithCount(move);
                    stack.shrink(move);
                }
            }
        }
        return stack.getCount() < start;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack s : items) if (!s.isEmpty() && ItemStack.isSameItem(s, stack)) return true;
        return false;
    }

    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("selected " + selected + ":");
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) b.append(' ').append(i).append('=').append(items[i]);
        }
        return b.toString();
    }
}
