// Stand-in for Minecraft's ContainerInput (net.minecraft.world.inventory): the kinds of click on a container slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
