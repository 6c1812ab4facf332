// Stand-in for Minecraft's MouseButtonInfo (net.minecraft.client.input): which mouse button (0 left, 1 right, 2 middle) and the modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
