// Stand-in for Minecraft's ItemOwner (net.minecraft.world.entity): something that holds or shows an item.
package net.minecraft.world.entity;

public interface ItemOwner {
}
