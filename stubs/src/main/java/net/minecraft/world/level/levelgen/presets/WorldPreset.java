// Stand-in for Minecraft's WorldPreset (net.minecraft.world.level.levelgen.presets): a world type such as superflat.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private final Identifier id;

    public WorldPreset(Identifier id) {
        this.id = id;
    }

    /**
     * Flat exactly when the id's path is "flat"; Minecraft builds dimensions from the preset's
     * data.
     */
    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(id, id.getPath().equals("flat"));
    }

    @Override
    public String toString() { return "WorldPreset[" + id + "]"; }
}
