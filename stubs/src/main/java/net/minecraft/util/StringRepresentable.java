// Stand-in for Minecraft's StringRepresentable (net.minecraft.util): a value with a lowercase name used in block state strings.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
