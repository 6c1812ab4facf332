// Stand-in for Minecraft's WorldOpenFlows (net.minecraft.client.gui.screens.worldselection): starts a new world; the request is handed to the game loop.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    /** A world to create and enter; the game loop takes it (and sets this back to null). */
    public static volatile Request pending;

    public record Request(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {}

    public WorldOpenFlows() {}

    public WorldOpenFlows(Minecraft minecraft) {}

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        pending = new Request(levelId, settings, options, dimensions, parent);
    }
}
