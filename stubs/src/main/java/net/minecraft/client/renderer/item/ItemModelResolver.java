// Stand-in for Minecraft's ItemModelResolver (net.minecraft.client.renderer.item): resolves an item stack for drawing.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public ItemModelResolver() {}

    /** Fills the render state with the stack (cleared for an empty stack). */
    public void updateForTopItem(ItemStackRenderState output, ItemStack item, ItemDisplayContext context, Level level,
            ItemOwner owner, int seed) {
        output.clear();
        if (item == null || item.isEmpty()) return;
        output.item = item;
        output.displayContext = context;
    }
}
