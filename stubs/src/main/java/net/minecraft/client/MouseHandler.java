// Stand-in for Minecraft's MouseHandler (net.minecraft.client): the mouse's position and wheel.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    /** Where the pointer is on the GUI. */
    int x, y;

    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A turn of the wheel: the open screen scrolls, else the hotbar selection moves. */
    private void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(x, y, xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            Inventory inv = minecraft.player.getInventory();
            int n = Inventory.getSelectionSize();
            inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), n));
        }
    }

    void scroll(double amount) { onScroll(0L, 0, amount); }
}
