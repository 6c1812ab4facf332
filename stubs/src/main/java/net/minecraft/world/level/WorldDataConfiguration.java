// Stand-in for Minecraft's WorldDataConfiguration (net.minecraft.world.level): the data packs and features a world uses.
package net.minecraft.world.level;

import java.util.List;

/**
 * Packs are plain name lists, while Minecraft's record holds a DataPackConfig and a
 * FeatureFlagSet.
 */
public record WorldDataConfiguration(List<String> enabledPacks, List<String> disabledPacks) {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration(List.of("vanilla"), List.of());
}
