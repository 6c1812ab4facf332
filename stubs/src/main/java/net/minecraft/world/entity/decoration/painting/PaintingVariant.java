// Stand-in for Minecraft's PaintingVariant (net.minecraft.world.entity.decoration.painting): a painting's motive and size.
package net.minecraft.world.entity.decoration.painting;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record PaintingVariant(int width, int height, Identifier assetId) {
    private static final Map<String, int[]> SIZES = Map.ofEntries(
            Map.entry("kebab", new int[]{1, 1}), Map.entry("aztec", new int[]{1, 1}),
            Map.entry("alban", new int[]{1, 1}), Map.entry("aztec2", new int[]{1, 1}),
            Map.entry("bomb", new int[]{1, 1}), Map.entry("plant", new int[]{1, 1}),
            Map.entry("wasteland", new int[]{1, 1}), Map.entry("meditative", new int[]{1, 1}),
            Map.entry("pool", new int[]{2, 1}), Map.entry("courbet", new int[]{2, 1}),
            Map.entry("sea", new int[]{2, 1}), Map.entry("sunset", new int[]{2, 1}),
            Map.entry("creebet", new int[]{2, 1}), Map.entry("wanderer", new int[]{1, 2}),
            Map.entry("graham", new int[]{1, 2}), Map.entry("prairie_ride", new int[]{1, 2}),
            Map.entry("match", new int[]{2, 2}), Map.entry("bust", new int[]{2, 2}),
            Map.entry("stage", new int[]{2, 2}), Map.entry("void", new int[]{2, 2}),
            Map.entry("skull_and_roses", new int[]{2, 2}), Map.entry("wither", new int[]{2, 2}),
            Map.entry("earth", new int[]{2, 2}), Map.entry("wind", new int[]{2, 2}),
            Map.entry("water", new int[]{2, 2}), Map.entry("fire", new int[]{2, 2}),
            Map.entry("baroque", new int[]{2, 2}), Map.entry("humble", new int[]{2, 2}),
            Map.entry("fighters", new int[]{4, 2}), Map.entry("changing", new int[]{4, 2}),
            Map.entry("finding", new int[]{4, 2}), Map.entry("lowmist", new int[]{4, 2}),
            Map.entry("passage", new int[]{4, 2}), Map.entry("owlemons", new int[]{3, 3}),
            Map.entry("sunflowers", new int[]{3, 3}), Map.entry("tides", new int[]{3, 3}),
            Map.entry("bouquet", new int[]{3, 3}), Map.entry("cavebird", new int[]{3, 3}),
            Map.entry("cotan", new int[]{3, 3}), Map.entry("endboss", new int[]{3, 3}),
            Map.entry("fern", new int[]{3, 3}), Map.entry("backyard", new int[]{3, 4}),
            Map.entry("pond", new int[]{3, 4}), Map.entry("skeleton", new int[]{4, 3}),
            Map.entry("donkey_kong", new int[]{4, 3}), Map.entry("pointer", new int[]{4, 4}),
            Map.entry("pigscene", new int[]{4, 4}), Map.entry("burning_skull", new int[]{4, 4}),
            Map.entry("orb", new int[]{4, 4}), Map.entry("unpacked", new int[]{4, 4}));

    /** The variant named by an id, with the size the game gives that motive (1x1 when unknown). */
    public PaintingVariant(Identifier assetId) {
        // Sizes come from a fixed table keyed only by the id's path, so the namespace is ignored,
        // and any other name gives 1x1; in Minecraft, variants and their sizes come from the
        // painting variant registry.
        this(SIZES.getOrDefault(assetId.getPath(), new int[]{1, 1})[0],
                SIZES.getOrDefault(assetId.getPath(), new int[]{1, 1})[1], assetId);
    }
}
