/*
 * Renders GhostRenderer into a fake buffer source that records every submitted vertex by render
 * type and colour, then checks the counts and bounds. Each test starts from world(), which resets
 * the shared settings and the peek flag, builds a fresh level with one right block and one wrong
 * block, and installs a new guide in GorilloGuide. The test then flips one setting or guide flag
 * and calls Frame.render(). Counts are in vertices, so a multiple of CUBE tells how many cells
 * were drawn. Colours are compared as exact ARGB ints against values computed through Theme and
 * GhostMode.
 */
package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What GhostRenderer submits in each state of the guide, counted per render type and colour.
 * The guide is a 3x3x3 build on the superflat ground (grass at y -61), placed with its minimum
 * corner at 0, 0 so template cell (x, 1, z) is the world block (x, -60, z); the camera is at 0, 0, 0.
 */
class GhostRendererTest {
    private static final Minecraft MC;
    static {
        // The checked IOException is rethrown unchecked because a static initializer cannot throw
        // it; the property is set before Minecraft.getInstance() is first called just below.
        try {   // the game's files (settings.json...) go to a scratch folder, not run/
            System.setProperty("obvanor.gamedir", Files.createTempDirectory("ghosts").toString());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        MC = Minecraft.getInstance();
    }

    /**
     * Step 1 places the three cells of row y 1 and step 2 places two cells of row y 2, all from
     * palette entry 0, which the fourth number of each cell selects.
     */
    private static final String BUILD = """
        {"slug": "ghost-test", "name": "Ghost test", "size": [3, 3, 3], "surfaceY": 0,
         "palette": ["minecraft:oak_planks"],
         "steps": [
           {"kind": "place", "cells": [[0, 1, 0, 0], [1, 1, 0, 0], [2, 1, 0, 0]]},
           {"kind": "place", "cells": [[0, 2, 0, 0], [1, 2, 0, 0]]}]}""";
    /**
     * With the origin at y -61 these are template cells (0,1,0), (1,1,0) and (2,1,0) of step 1,
     * plus a block outside the build used as a stray.
     */
    private static final BlockPos BUILT = new BlockPos(0, -60, 0), WRONG = new BlockPos(1, -60, 0),
            EMPTY = new BlockPos(2, -60, 0), STRAY = new BlockPos(5, -60, 5);
    private static final int CUBE = 24;   // 6 faces x 4 vertices, or 12 edges x 2

    private static final RenderType QUADS = RenderTypes.debugQuads(), LINES = RenderTypes.lines(),
            THROUGH = GhostRenderer.SEE_THROUGH;
    /**
     * Exact packed ARGB colours the tests filter vertices by; RED_FILL has RED's low three bytes
     * with a different top byte, so filled faces and edges are counted apart.
     */
    private static final int RED = 0xFF_FF_4B_4B, RED_FILL = 0x66_FF_4B_4B, PEEK = 0xFF_8F_B8_FF;

    private Guide g;

    @BeforeEach
    void world() {
        // Settings.get() is shared state that some tests change, so every flag any test touches is
        // reset here; without this the results would depend on test order.
        Settings s = Settings.get();
        s.seeThroughWalls = false;
        s.buildBox = false;
        s.layersBelow = false;
        s.breathing = false;
        s.ghostOpacity = 0.5f;
        s.colour = Theme.Colour.BLUE;
        GorilloGuide.peeking = false;

        // A fresh level each time so blocks never leak between tests: oak planks at BUILT matches
        // its cell, stone at WRONG does not, and EMPTY is left unset.
        MC.level = new ClientLevel(Level.OVERWORLD);
        MC.level.setBlock(BUILT, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        MC.level.setBlock(WRONG, Blocks.STONE.defaultBlockState(), 3);

        // Origin y -61 puts template row y 1 at world y -60, right above the grass, and the
        // dimension is copied from the level so the guide is in the same world.
        g = Guide.fromJson(JsonParser.parseString(BUILD).getAsJsonObject());
        g.setOrigin(0, 0, -61, 0);
        g.dimension = MC.level.dimension().identifier().toString();
        g.started = true;
        g.stepShownAt = 0;   // faded in long ago: the ghost opacity is the setting's
        GorilloGuide.guide = g;
    }

    /**
     * Expected colour of a current-step ghost, derived from the theme accent, so it follows the
     * colour and opacity that world() sets.
     */
    private static int ghost() { return GhostMode.fade(Theme.accent()); }

    @Test
    void buildingDrawsUnbuiltCellsAsGhostsAndWrongCellsAndStraysInRed() {
        g.strays.add(STRAY.asLong());
        Frame f = Frame.render();

        assertEquals(CUBE, f.count(QUADS, ghost()), "one ghost: the unbuilt cell");
        // With the camera at the origin, vertex x equals world x; the unbuilt cell starts at x 2,
        // and the expected 1.998 shows the ghost box reaches 0.002 past the cell.
        assertEquals(2f - 0.002f, f.minX(QUADS, ghost()), 1e-4, "the ghost is the empty cell, not the built one");
        // Two cells are red, WRONG and the stray, so 2 × 24 = 48 fill vertices; with the one
        // ghost's 24 this makes the 72 quad vertices asserted below.
        assertEquals(2 * CUBE, f.count(QUADS, RED_FILL), "the wrong cell and the stray are red");
        assertEquals(2 * CUBE, f.count(LINES, RED), "with red edges");
        assertEquals(3 * CUBE, f.count(QUADS), "nothing else is filled");
        assertEquals(0, f.count(THROUGH), "not through walls with the setting off");
    }

    @Test
    void nothingIsDrawnWhileHiddenFinishedOrInAnotherDimension() {
        // Each flag is put back before the next is tried, so every zero comes from one cause
        // alone.
        assertTrue(Frame.render().count(QUADS) > 0, "a shown guide draws");
        g.visible = false;
        assertEquals(0, Frame.render().total(), "hidden");
        g.visible = true;
        g.finished = true;
        assertEquals(0, Frame.render().total(), "finished");
        g.finished = false;
        g.dimension = "minecraft:the_nether";
        assertEquals(0, Frame.render().total(), "built in another dimension");
    }

    @Test
    void settingsAddTheBuildBoxAndSendTheGhostsThroughWalls() {
        // The box colour is computed once and reused, so both frames are filtered by the same
        // value.
        int box = Theme.accent(0x90);
        assertEquals(0, Frame.render().count(LINES, box), "no build box with the setting off");

        Settings.get().buildBox = true;
        Settings.get().seeThroughWalls = true;
        Frame f = Frame.render();
        assertEquals(CUBE, f.count(LINES, box), "the build box: one box's edges");
        // The box spans x 0 to 3, the outer faces of cells 0, 1 and 2.
        assertEquals(0f, f.minX(LINES, box), 1e-4);
        assertEquals(3f, f.maxX(LINES, box), 1e-4, "around the whole 3-wide build");
        assertEquals(CUBE, f.count(THROUGH, ghost()), "the ghost goes through walls");
        // Only one red cube here, WRONG, since this test adds no stray.
        assertEquals(CUBE, f.count(THROUGH, RED_FILL), "and so does the red mark");
        assertEquals(0, f.count(QUADS), "nothing left in the depth-tested quads");
    }

    @Test
    void layersModeShowsWhatIsMissingBelowOnlyWithTheSetting() {
        // A layered copy of g; because world() installed g, the copy is put into GorilloGuide by
        // hand and its stepShownAt is zeroed after go, as world() does for g.
        Guide layers = Guide.layered(g);
        layers.go(1, true);   // on layer 2; layer 1 has one cell built, one wrong, one missing
        layers.stepShownAt = 0;
        GorilloGuide.guide = layers;
        int below = GhostMode.fade(Theme.accent(0x70));

        Frame off = Frame.render();
        assertEquals(0, off.count(QUADS, below) + off.count(QUADS, RED_FILL), "the setting is off");
        Settings.get().layersBelow = true;
        Frame f = Frame.render();
        assertEquals(CUBE, f.count(QUADS, below), "the missing cell of layer 1, fainter");
        // EMPTY at x 2 is the missing cell of layer 1, hence the same 1.998 minimum as the step
        // ghost in the first test.
        assertEquals(2f - 0.002f, f.minX(QUADS, below), 1e-4);
        assertEquals(CUBE, f.count(QUADS, RED_FILL), "its wrong cell in red");
        // Layer 2 is row y 2 with cells (0,2,0) and (1,2,0), both unset, so 2 × 24 ghost vertices.
        assertEquals(2 * CUBE, f.count(QUADS, ghost()), "layer 2's two cells as ghosts");
    }

    @Test
    void peekingOutlinesTheNextStep() {
        // No peek outlines while GorilloGuide.peeking is false, as world() leaves it.
        assertEquals(0, Frame.render().count(LINES, PEEK));
        GorilloGuide.peeking = true;
        Frame f = Frame.render();
        // Step 2 has two cells of 12 edges × 2 vertices each, giving 48 line vertices.
        assertEquals(2 * CUBE, f.count(LINES, PEEK), "step 2's two cells, outlined");
        assertEquals(CUBE, f.count(QUADS, ghost()), "step 1 still as ghosts");
    }

    @Test
    void clearingTheSiteShowsOnlyTheSurveyInRed() {
        g.clearing = true;
        g.strays.add(STRAY.asLong());
        Frame f = Frame.render();
        // WRONG belongs to the current step and is not marked while clearing, so only the stray's
        // 24 vertices are red.
        assertEquals(CUBE, f.count(QUADS, RED_FILL), "the stray only: the step's wrong cell waits");
        assertEquals(CUBE, f.count(QUADS), "no ghosts while clearing");
    }

    @Test
    void placingShowsTheWholeBuildAndItsFootprintNotTheStep() {
        g.placing = true;
        g.strays.add(STRAY.asLong());
        // faint colours every cell of the finished build and foot the footprint; both come from
        // the accent with different alpha arguments.
        int faint = GhostMode.fade(Theme.accent(0x80)), foot = Theme.accent(0x50);
        Frame f = Frame.render();
        // The two steps hold 3 + 2 = 5 cells, giving 120 vertices, while the footprint is a single
        // box of 24.
        assertEquals(5 * CUBE, f.count(QUADS, faint), "all five cells of the finished build");
        assertEquals(CUBE, f.count(QUADS, foot), "the footprint");
        // The footprint's lowest y is -60, the top face of the grass row at -61.
        assertEquals(-60f, f.minY(QUADS, foot), 1e-4, "on top of the ground row");
        assertEquals(0, f.count(QUADS, RED_FILL) + f.count(QUADS, ghost()), "no step ghosts, no red");

        g.placing = false;
        g.previewing = true;
        assertEquals(CUBE, Frame.render().count(QUADS, foot), "the preview shows it too");

        g.hillFront = Direction.NORTH;   // a hillside build not against a cliff cannot go down
        // The same single footprint box is then drawn in RED_FILL instead of foot.
        assertEquals(CUBE, Frame.render().count(QUADS, RED_FILL), "a refused spot's footprint is red");
    }

    /** One vertex as submitted. */
    private static final class V {
        /**
         * Position as passed to addVertex and the colour packed as alpha, red, green, blue.
         */
        float x, y, z;
        int argb;
    }

    /** The buffers of one frame: every vertex submitted, per render type. */
    private static final class Frame implements Function<RenderType, VertexConsumer> {
        /**
         * Keyed by the RenderType instances the renderer asks for; LinkedHashMap keeps request
         * order, and repeated requests for one type append to the same list.
         */
        final Map<RenderType, List<V>> byType = new LinkedHashMap<>();

        /**
         * Creates an empty frame and passes it as the buffer source, so one call records exactly
         * one render pass.
         */
        static Frame render() {
            Frame f = new Frame();
            GhostRenderer.render(new PoseStack(), f);
            return f;
        }

        @Override
        public VertexConsumer apply(RenderType type) {
            List<V> out = byType.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                V cur;
                @Override public VertexConsumer addVertex(float x, float y, float z) {
                    cur = new V(); cur.x = x; cur.y = y; cur.z = z; out.add(cur); return this; }
                // Colour always lands on the last added vertex, so setColor must follow addVertex;
                // r, g, b, a are packed into the same ARGB layout as the constants.
                @Override public VertexConsumer setColor(int r, int g, int b, int a) {
                    return setColor(a << 24 | r << 16 | g << 8 | b); }
                @Override public VertexConsumer setColor(int argb) { cur.argb = argb; return this; }
                // UVs, normals and line width are dropped because the tests only look at positions
                // and colours.
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
                @Override public VertexConsumer setLineWidth(float w) { return this; }
                @Override public VertexConsumer setUv3(float u, float v) { return this; }
            };
        }

        /**
         * A type never requested yields an empty list, so its counts are zero rather than an
         * error.
         */
        List<V> of(RenderType type) { return byType.getOrDefault(type, List.of()); }

        List<V> of(RenderType type, int argb) { return of(type).stream().filter(v -> v.argb == argb).toList(); }

        int count(RenderType type) { return of(type).size(); }

        int count(RenderType type, int argb) { return of(type, argb).size(); }

        int total() { return byType.values().stream().mapToInt(List::size).sum(); }

        /**
         * NaN when no vertex matches, so an assertEquals with a delta fails instead of passing on
         * a default.
         */
        float minX(RenderType t, int argb) { return (float) of(t, argb).stream().mapToDouble(v -> v.x).min().orElse(Double.NaN); }

        float maxX(RenderType t, int argb) { return (float) of(t, argb).stream().mapToDouble(v -> v.x).max().orElse(Double.NaN); }

        float minY(RenderType t, int argb) { return (float) of(t, argb).stream().mapToDouble(v -> v.y).min().orElse(Double.NaN); }
    }
}
