/*
 * Checks the guide's drawing through the frame command, which prints per render layer a vertex
 * count, the world bounds and a vertex count per colour, and checks that the browser opens from
 * each of its entry points and can start a build.
 */
package com.obvanor.guide;

import static com.obvanor.guide.Game.printed;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import site.SiteServer;

/** What the guide draws in the world (`frame`) and the build browser, played from the game's start. */
class ViewsTest {
    @TempDir Path dir;

    @Test
    void ghostsShowTheStepRedMarksAndTheBox() throws Exception {
        // A box outline takes 24 line vertices (12 edges) and a cube 24 quad vertices (6 faces of
        // 4), so 48 quad vertices mean the step's two plank cells, and the outline over x -1..2
        // spans the whole wall.
        String out = new Game(dir, Game.build(dir, PlayTest.WALL)).play(PlayTest.START + """
            frame
            /setblock -1 -60 0 minecraft:stone
            tick 2
            frame
            key settings
            click See through walls
            click Build area box
            click Done
            frame
            """);
        // the step's two cells (x -1 and 1) through walls, the build box; then red on the stone; then the settings
        printed(out, "Started!", "lines: 24 vertices, world x -1.0..2.0 y -61.0..-59.0 z 0.0..1.0, colours {905555FF=24}",
            "text_background_see_through: 48 vertices, world x -1.0..2.0 y -60.0..-59.0",
            "lines: 48 vertices", "905555FF=24, FFFF4B4B=24", "text_background_see_through: 48 vertices", "66FF4B4B=24",
            "debug_quads: 48 vertices", "lines: 24 vertices, world x -1.0..0.0 y -60.0..-59.0 z -0.0..1.0, colours {FFFF4B4B=24}");
        // a block entity (the bed, two cells) and an entity (the item frame on its wall) at their spots
        out = new Game(dir, "-Dobvanor.api=" + Path.of("stubs/site/builds/small-spruce-house.json").toAbsolutePath()).play(
            PlayTest.START.replace("tiny-wall", "small-spruce-house").replace("3.5 180", "8.5 180")
                + "/gorillo step 26\nframe\n/gorillo step 32\nframe");
        // The bed fills two cells along z, hence 48 vertices over z 0..2; the item frame is one
        // thin box of 24.
        printed(out, "entity_solid: 48 vertices, world x -1.0..0.0 y -60.0..-59.0 z 0.0..2.0",
            "entity_solid: 24 vertices, world x 1.1..1.9 y -58.9..-58.1 z 0.0..0.1");
    }

    @Test
    void villageDrawsItsPathsAndPlotOutlines() throws Exception {
        SiteServer s = SiteServer.start(0, Path.of("stubs/site"), dir.resolve("up"));
        SiteServer.setPlan("Villager", "ultimate");
        // 240 quad vertices are ten cubes of 24, and 96 line vertices are four outlines of 24.
        String out = new Game(dir, "-Dobvanor.api=" + s.url()).play("world new w\ntp 0.5 -60 3.5 180 28\n/gorillo link " + s.linkCode("Villager")
            + "\nawait Linked\n/gorillo labs\nesc\nclick ObvaNor\nclick Villages\nwait 20\nclick Build it here\nawait Aim where\nframe");
        // Stopped once play has returned from the whole script.
        s.stop();
        // ten path blocks as cubes, the four plots' outlines in the accent while placing
        printed(out, "Labs on", "debug_quads: 240 vertices", "colours {70A07A4A=240}", "lines: 96 vertices", "{C05555FF=96}");
    }

    @Test
    void browserOpensFromEachOpenerAndStartsABuild() throws Exception {
        SiteServer s = SiteServer.start(0, Path.of("stubs/site"), dir.resolve("up"));
        // The script opens the browser by key, by command, from the hub in the pause menu and from
        // the Guide settings tab, then filters to Mine, previews a build's materials and starts
        // it.
        String out = new Game(dir, "-Dobvanor.api=" + s.url()).play("""
            world new w
            key browse
            screen
            esc
            /gorillo browse
            screen
            esc
            esc
            click ObvaNor
            click Browser
            screen
            esc
            screen
            click Done
            screen
            esc
            key settings
            click Guide
            click Open
            screen
            wait 20
            click Mine
            screen
            click All builds
            click Small Spruce House
            click Material list
            wait 20
            screen
            esc
            tp 0.5 -60 3.5 180 28
            click Build it
            wait 20
            hud
            """);
        s.stop();
        printed(out, "[screen] BrowseScreen", "[screen] BrowseScreen", "[screen] BrowseScreen", "[screen] HubScreen",
            "[screen] PauseScreen", "widget CenteredIcon \"ObvaNor\"", "[screen] BrowseScreen",
            "widget Chip \"In progress\"", "Nothing in progress", "MaterialsPreviewScreen", "Spruce Planks",
            "[overlay] Loading small-spruce-house...", "Small Spruce House", "Aim where it goes");
    }
}
