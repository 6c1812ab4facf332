// Stand-in for Minecraft's Position (net.minecraft.core): a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
