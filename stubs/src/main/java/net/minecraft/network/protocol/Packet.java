// Stand-in for Minecraft's Packet (net.minecraft.network.protocol): a message between client and server.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
