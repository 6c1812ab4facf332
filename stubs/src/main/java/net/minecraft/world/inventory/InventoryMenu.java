// Stand-in for Minecraft's InventoryMenu (net.minecraft.world.inventory): the player's own inventory screen, slot-numbered like the game.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /** Menu slots: 0 result, 1-4 crafting, 5-8 armour, 9-35 main inventory, 36-44 hotbar, 45 off hand. */
    public static final int INV_SLOT_START = 9;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;

    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(0);
        this.inventory = inventory;
    }

    /** The inventory index shown in a menu slot, or -1 for slots that are not inventory slots. */
    public static int inventoryIndex(int menuSlot) {
        if (menuSlot >= USE_ROW_SLOT_START && menuSlot < USE_ROW_SLOT_END) return menuSlot - USE_ROW_SLOT_START;
        if (menuSlot >= INV_SLOT_START && menuSlot < USE_ROW_SLOT_START) return menuSlot;
        return -1;
    }

    /** Applies a click on a slot the way the game's inventory screen does. */
    public void clicked(int slot, int button, ContainerInput input, boolean creative) {
        int i = inventoryIndex(slot);
        switch (input) {
            case SWAP -> {
                if (i < 0 || !Inventory.isHotbarSlot(button)) return;
                ItemStack a = inventory.getItem(i);
                inventory.setItem(i, inventory.getItem(button));
                inventory.setItem(button, a);
            }
            case PICKUP -> {
                if (i < 0) return;
                ItemStack in = inventory.getItem(i);
                ItemStack held = getCarried();
                if (!held.isEmpty() && ItemStack.isSameItem(held, in)) {
                    int move = Math.min(held.getCount(), in.getMaxStackSize() - in.getCount());
                    in.grow(move);
                    held.shrink(move);
                    setCarried(held.isEmpty() ? ItemStack.EMPTY : held);
                } else {
                    inventory.setItem(i, held);
                    setCarried(in);
                }
            }
            case QUICK_MOVE -> {
                if (i < 0) return;
                ItemStack s = inventory.getItem(i);
                // Moves the stack only into an empty slot, unlike the game's shift-click, which
                // first merges into matching stacks.
                int from = Inventory.isHotbarSlot(i) ? 9 : 0, to = Inventory.isHotbarSlot(i) ? 36 : 9;
                for (int k = from; k < to && !s.isEmpty(); k++) {
                    if (inventory.getItem(k).isEmpty()) {
                        inventory.setItem(k, s);
                        inventory.setItem(i, ItemStack.EMPTY);
                        return;
                    }
                }
            }
            case THROW -> {
                if (i >= 0) inventory.removeItem(i, button == 1 ? inventory.getItem(i).getCount() : 1);
            }
            case CLONE -> {
                if (i >= 0 && creative && getCarried().isEmpty() && !inventory.getItem(i).isEmpty()) {
                    ItemStack c = inventory.getItem(i).copy();
                    setCarried(c.copyWithCount(c.getMaxStackSize()));
                }
            }
            default -> {
            }
        }
    }
}
