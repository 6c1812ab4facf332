// Stand-in for Minecraft's WorldDimensions (net.minecraft.world.level.levelgen): the world's generator (superflat or not).
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;

public record WorldDimensions(Identifier preset, boolean flat) {
}
