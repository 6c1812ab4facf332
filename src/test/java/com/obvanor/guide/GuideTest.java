/*
 * Checks the guide's rules directly on Guide and Materials: block matching per step kind, how
 * rotation and mirroring move cells and turn states, how Guide.layered reorders steps, what the
 * site survey counts, and what the material list still needs. Guides are built from JSON by
 * guide(), placed with setOrigin, and tested against fresh ClientLevel instances with a few blocks
 * set by hand.
 */
package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The rules the guide rests on: which blocks match, where cells land, layers, the site survey, the material list. */
class GuideTest {
    /**
     * Parses a block-state string; a bad string fails the test with the parse error attached.
     */
    static BlockState state(String s) {
        try { return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, s, false).blockState(); }
        catch (Exception e) { throw new AssertionError(e); }
    }

    /**
     * Wraps the raw steps JSON in a 3 × 3 × 2 build facing south; the palette strings are quoted
     * and joined in order, so a cell's fourth number picks one by index, and -1 appears on cells
     * with no block.
     */
    static Guide guide(String steps, String... palette) {
        String pal = java.util.Arrays.stream(palette).map(p -> "\"" + p + "\"").collect(Collectors.joining(","));
        return Guide.fromJson(JsonParser.parseString("{\"slug\":\"t\",\"name\":\"T\",\"size\":[3,3,2],\"surfaceY\":0,"
            + "\"front\":\"south\",\"palette\":[" + pal + "],\"steps\":[" + steps + "]}").getAsJsonObject());
    }

    private static boolean matches(String world, String target, Guide.Kind kind) {
        return Guide.matches(state(world), state(target), kind);
    }

    @Test
    void matchingChecksWhatShowsAndLetsTheRestGo() {
        // Shape and waterlogged differ here and still match, while facing and half below must
        // agree.
        assertTrue(matches("minecraft:oak_stairs[facing=east,shape=outer_left,waterlogged=true]",
            "minecraft:oak_stairs[facing=east,shape=straight]", Guide.Kind.PLACE));
        assertFalse(matches("minecraft:oak_stairs[facing=west]", "minecraft:oak_stairs[facing=east]", Guide.Kind.PLACE));
        assertFalse(matches("minecraft:oak_stairs[half=top]", "minecraft:oak_stairs[half=bottom]", Guide.Kind.PLACE));
        // grass_block counts as dirt under PLACE, but stone does not.
        assertTrue(matches("minecraft:grass_block", "minecraft:dirt", Guide.Kind.PLACE));
        assertFalse(matches("minecraft:stone", "minecraft:dirt", Guide.Kind.PLACE));
        // loose properties count only for the step that is about them
        assertTrue(matches("minecraft:oak_door[open=true]", "minecraft:oak_door[open=false]", Guide.Kind.PLACE));
        assertFalse(matches("minecraft:oak_door[open=false]", "minecraft:oak_door[open=true]", Guide.Kind.OPEN));
        assertFalse(matches("minecraft:wheat[age=3]", "minecraft:wheat[age=7]", Guide.Kind.GROW));
        // more of a stack is fine, fewer is not; a campfire may face the other way
        assertTrue(matches("minecraft:candle[candles=3]", "minecraft:candle[candles=2]", Guide.Kind.PLACE));
        assertFalse(matches("minecraft:candle[candles=1]", "minecraft:candle[candles=2]", Guide.Kind.PLACE));
        assertTrue(matches("minecraft:campfire[facing=north]", "minecraft:campfire[facing=south]", Guide.Kind.PLACE));
        assertTrue(matches("minecraft:oak_fence[north=true]", "minecraft:oak_fence[north=false]", Guide.Kind.PLACE));
    }

    @Test
    void rotationAndMirroringMoveCellsAndTurnTheirStates() {
        // Both cells use palette 0, the east-facing stairs, whose facing is followed through the
        // turn and the mirror.
        Guide g = guide("{\"kind\":\"place\",\"cells\":[[0,1,0,0],[2,1,1,0]]}", "minecraft:oak_stairs[facing=east]");
        g.setOrigin(10, 20, -61, 0);
        int[] a = {0, 1, 0, 0}, b = {2, 1, 1, 0};
        // setOrigin(10, 20, -61, 0) adds 10 to x and 20 to z, and template y 1 lands at -61 + 1 =
        // -60.
        assertEquals(new BlockPos(10, -60, 20), g.worldPos(a));
        assertEquals(new BlockPos(12, -60, 21), g.worldPos(b));
        g.rotate();   // a quarter turn clockwise: x becomes -z, the stairs face south
        // Before the turn b was 2 east and 1 south of a; after it a is 1 east of b and b is 2
        // south of a.
        assertEquals(g.worldPos(a).getX() - g.worldPos(b).getX(), 1);
        assertEquals(g.worldPos(b).getZ() - g.worldPos(a).getZ(), 2);
        assertTrue(g.target(a).toString().contains("facing=south"));
        // restore with rotation 0 undoes the turn before mirroring, so only the mirror is checked
        // next.
        g.restore(g.placement()[0], g.placement()[1], -61, 0);
        g.mirror();   // along x: the ends swap, east becomes west
        // In the 3-wide build x 0 maps to x 2, so a lands at 10 + 2 = 12.
        assertEquals(new BlockPos(12, -60, 20), g.worldPos(a));
        assertTrue(g.target(a).toString().contains("facing=west"));
        int[] p = g.placement();
        assertEquals(4, p[3]);   // mirrored placements are saved as rotation + 4
    }

    @Test
    void layersPutDiggingFirstOneStepPerRowWithTheLastWriteAndEntitiesLast() {
        // Step 3 overwrites (0,1,0) with stone and carves (1,2,0) with -1, and the clear step digs
        // (2,0,0).
        Guide g = guide("{\"kind\":\"place\",\"cells\":[[0,1,0,0],[1,2,0,0],[2,2,0,0]]},"
            + "{\"kind\":\"clear\",\"beat\":\"dig\",\"cells\":[[2,0,0,-1]]},"
            + "{\"kind\":\"place\",\"cells\":[[0,1,0,1],[1,2,0,-1]]},"
            + "{\"kind\":\"entity\",\"cells\":[[1,1,1,-1]],\"entity\":{\"type\":\"minecraft:item_frame\"}}",
            "minecraft:dirt", "minecraft:stone");
        Guide l = Guide.layered(g);
        assertTrue(l.layered);
        // Clear comes first, then one place step for each row, y 1 and y 2, then the entity.
        assertEquals(List.of(Guide.Kind.CLEAR, Guide.Kind.PLACE, Guide.Kind.PLACE, Guide.Kind.ENTITY),
            l.steps.stream().map(s -> s.kind).toList());
        Guide.Step first = l.steps.get(1);
        assertEquals(1, first.layerNo);
        assertEquals(2, first.layerTotal);
        assertArrayEquals(new int[]{0, 1, 0, 1}, first.cells[0]);   // the stone that replaced the dirt
        assertArrayEquals(new int[]{2, 2, 0, 0}, l.steps.get(2).cells[0]);   // the carved cell is gone from its layer
        assertEquals(1, l.steps.get(2).cells.length);
        // Of the three placed cells the carved one drops out, leaving 2.
        assertEquals(2, g.finishedCells().size());
    }

    @Test
    void theSurveyFindsBlocksInTheWayAndHolesInTheGround() {
        Guide g = guide("{\"kind\":\"place\",\"cells\":[[0,1,0,0]]}", "minecraft:oak_planks");
        g.setOrigin(0, 0, -61, 0);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        // The untouched superflat ground has nothing in the way and no holes.
        assertArrayEquals(new int[]{0, 0}, g.survey(level));
        // Stone above ground inside the footprint is one obstacle, and air at template y 0, the
        // ground row, is one hole.
        level.setBlock(g.worldPos(new int[]{1, 2, 1, 0}), state("minecraft:stone"), 3);
        level.setBlock(g.worldPos(new int[]{2, 0, 0, 0}), state("minecraft:air"), 3);
        level.setBlock(g.worldPos(new int[]{2, 1, 0, 0}), state("minecraft:short_grass"), 3);   // plants are no obstacle
        assertArrayEquals(new int[]{1, 1}, g.survey(level));
    }

    @Test
    void theMaterialListCountsWhatIsLeftInItems() {
        Guide g = guide("{\"kind\":\"place\",\"cells\":[[0,1,0,0],[1,1,0,0],[0,2,0,1],[2,1,0,2],[2,2,0,3],[1,0,0,4]]}",
            "minecraft:oak_planks", "minecraft:candle[candles=3]", "minecraft:oak_door[half=lower]",
            "minecraft:oak_door[half=upper]", "minecraft:dirt");
        g.setOrigin(0, 0, -61, 0);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        level.setBlock(g.worldPos(new int[]{0, 1, 0, 0}), state("minecraft:oak_planks"), 3);
        // Planks at (0,1,0) are already placed, so only (1,1,0) counts; the dirt cell at y 0 sits
        // in the grass row, and grass already matches dirt.
        Map<String, Integer> need = Materials.forAll(g, level, null).stream()
            .collect(Collectors.toMap(n -> n.item().toString(), Materials.Need::need));
        // one plank still to place, three candles in one cell, one door for both halves, no dirt
        assertEquals(Map.of("minecraft:oak_planks", 1, "minecraft:candle", 3, "minecraft:oak_door", 1), need);
        // 133 items make 2 full stacks of 64 plus 5.
        assertEquals("2 × 64 + 5", Materials.stacks(BuiltInRegistries.ITEM.getValue(
            net.minecraft.resources.Identifier.parse("minecraft:oak_planks")), 133));
    }
}
