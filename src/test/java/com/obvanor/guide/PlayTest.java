/*
 * Plays each player job as a console script in a new game and checks the printed output with
 * Game.printed, plus one direct check on output and one on a saved file. The build comes from the
 * WALL JSON, through play and Game.build, or from a demo build file named by demo. WALL's cells
 * read as x, y, z and a palette index, so its planks step fills two cells and its stairs step one.
 * START is the shared opening that most jobs append their own lines to.
 */
package com.obvanor.guide;

import static com.obvanor.guide.Game.printed;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs a player does in one game, each played from the start through the console. */
class PlayTest {
    /** Three planks in a row (x -1..1, y -60, z 0 from where the script aims), then a stair in the middle. */
    static final String WALL = """
        {"slug":"tiny-wall","name":"Tiny Wall","size":[3,2,1],"surfaceY":0,"front":"south",
         "palette":["minecraft:oak_planks","minecraft:oak_stairs[facing=south,half=bottom,shape=straight,waterlogged=false]"],
         "steps":[{"kind":"place","mat":"oak_planks","cells":[[0,1,0,0],[2,1,0,0]]},
                  {"kind":"place","mat":"oak_stairs","cells":[[1,1,0,1]]}]}""";
    /** Aims at the ground at 0 -61 0, loads the build, drops it, starts it. */
    static final String START = """
        world new w
        tp 0.5 -60 3.5 180 28
        /gorillo build tiny-wall
        tick 2
        key move
        key move
        tick 2
        """;

    /**
     * JUnit makes a fresh empty folder for each test method, so a settings file or saved world
     * from one job never reaches the next.
     */
    @TempDir Path dir;

    /**
     * Game.build turns the WALL JSON into a string that goes where other tests pass a
     * -Dobvanor.api option.
     */
    private String play(String script) throws Exception {
        return new Game(dir, Game.build(dir, WALL)).play(script);
    }

    /**
     * The relative path resolves against the working directory the tests run from, so
     * demo("hillside-dugout") names stubs/site/builds/hillside-dugout.json under it.
     */
    private static String demo(String slug) {
        return "-Dobvanor.api=" + Path.of("stubs/site/builds/" + slug + ".json").toAbsolutePath();
    }

    @Test
    void startLoadsTheModFromItsMetadata() throws Exception {
        // No build argument here: the script starts on the title screen, opens the mod menu and
        // then a world, and asks for step 0, which the command rejects by its lower bound of 1.
        String out = new Game(dir).play("""
            screen
            modmenu
            screen
            esc
            click Singleplayer
            /gorillo account
            /gorillo step 0
            esc
            screen
            """);
        printed(out, "TitleScreen", "SettingsScreen", "Ghosts", "joined world",
            "Not linked. Get a code", "Integer must not be less than 1, found 0",
            "PauseScreen", "widget CenteredIcon \"ObvaNor\"");
    }

    @Test
    void loadFromALocalFileFollowsTheCrosshair() throws Exception {
        String out = play("world new w\n/gorillo build tiny-wall\ntick 2\nhud");
        printed(out, "[overlay] Loading tiny-wall...", "Tiny Wall", "Aim where it goes");
        // (?s) lets .* run across newlines, so everything from "steps": to the end is swapped for
        // an empty list and the closing brace, leaving a build with no steps.
        String empty = Game.build(dir, WALL.replaceFirst("(?s)\"steps\":.*", "\"steps\":[]}"));
        printed(new Game(dir, empty).play("world new w\n/gorillo build tiny-wall\ntick 2"), "That build has no steps.");
    }

    @Test
    void placingTurnsMirrorsAndPutsAway() throws Exception {
        // Next while placing mirrors the build and cancel_move puts it away; loading again and
        // pressing move then shows the preview.
        String out = play("""
            world new w
            tp 0.5 -60 3.5 180 28
            /gorillo build tiny-wall
            tick 2
            key next
            key cancel_move
            /gorillo build tiny-wall
            tick 2
            key move
            """);
        printed(out, "[overlay] Mirrored", "Put away Tiny Wall", "Loading tiny-wall", "Preview: walk around it");
        // The dugout only goes on a hillside, so move answers with the hint here rather than a
        // preview.
        printed(new Game(dir, demo("hillside-dugout")).play("world new w\n/gorillo build hillside-dugout\ntick 2\nkey move"),
            "Aim at the side of a flat hillside to place it");
    }

    @Test
    void previewStartsTheBuildAndSurveysTheSite() throws Exception {
        printed(play(START), "Tiny Wall: 2 steps. Material list", "Started! Build the ghost blocks.");
        // The stone sits in the wall's middle cell, so the start asks for the site to be cleared
        // first instead of giving the plain start line.
        String out = play("""
            world new w
            /setblock 0 -60 0 minecraft:stone
            tp 0.5 -60 3.5 180 28
            /gorillo build tiny-wall
            tick 2
            key move
            key move
            tick 2
            """);
        printed(out, "Started! First clear the site (shown red)");
    }

    @Test
    void placedBlocksCompleteTheStepsAndTheBuild() throws Exception {
        // One plank is set by command and the other placed by use, standing over x 1 and looking
        // straight down (pitch 90) so it lands in cell 1 -60 0; the stairs by command then finish
        // both steps.
        String out = play(START + """
            /setblock -1 -60 0 minecraft:oak_planks
            /give Player minecraft:oak_planks 1
            tp 1.5 -58 0.5 0 90
            use
            tick 3
            hud
            /setblock 0 -60 0 minecraft:oak_stairs[facing=south]
            tick 5
            """);
        printed(out, "Step 2 of 2", "Place 1 Oak Stairs", "Build complete! Nice work.");
        // the house's last steps: a frame on the beam, the compass in it, a painting on the wall, then the lantern
        out = new Game(dir, demo("small-spruce-house")).play(START.replace("tiny-wall", "small-spruce-house")
            .replace("3.5 180", "8.5 180") + """
            /setblock 1 -59 -1 minecraft:spruce_log[axis=x]
            /setblock -2 -59 1 minecraft:spruce_planks
            /gorillo step 32
            /gamemode survival
            /give Player minecraft:item_frame
            tp 1.5 -60 2.5 180 3
            use
            /give Player minecraft:compass
            use
            /give Player minecraft:painting
            tp 1.5 -60 1.5 90 3
            use
            /setblock 1 -60 2 minecraft:lantern
            tick 5
            """);
        printed(out, "Step 32 of 35", "Item Frame", "chime", "Compass", "chime", "Painting", "chime", "Build complete! Nice work.");
    }

    @Test
    void hudShowsTheStepCardTheArrowAndTheLabel() throws Exception {
        // The two hud readings come from standing one block further back than START and from above
        // the wall looking down; the card counts the two plank cells as (0/2).
        String out = play(START + """
            tp 0.5 -60 4.5 180 20
            hud
            tp -0.5 -58 0.5 0 90
            hud
            """);
        printed(out, "Step 1 of 2", "Place 2 Oak Planks  (0/2)", "4 blocks", "Oak Planks");
    }

    @Test
    void pagingJumpsHidesAndPeeks() throws Exception {
        // Previous after next returns to step 1; hide twice hides and then shows the guide; peek
        // on the last step has only the end to show.
        String out = play(START + """
            key next
            hud
            key previous
            hud
            /gorillo step 2
            key hide
            key hide
            hold peek
            tick
            hud
            """);
        printed(out, "Step 2 of 2", "Place 1 Oak Stairs", "Step 1 of 2", "Place 2 Oak Planks", "Step 2 of 2", "Guide hidden",
            "Guide shown", "Next: the end!");
    }

    @Test
    void movingPutsBackAndStopping() throws Exception {
        // After stop no build is active, so the materials key answers with the hint to start one.
        String out = play(START + """
            key move
            key cancel_move
            /gorillo stop
            key materials
            """);
        printed(out, "Moving the build", "Put back where it was", "Stopped following Tiny Wall. Your blocks stay;",
            "Start a build first");
    }

    @Test
    void layersModeGuidesOneLayerAtATime() throws Exception {
        // All of WALL's cells share y 1, so the layer view has a single layer; /gorillo steps
        // switches back to step order.
        String out = play(START + "/gorillo layers\nhud\n/gorillo steps\nhud");
        printed(out, "Now guiding layer by layer.", "Layer 1 of 1", "Now guiding in ObvaNor's step order.", "Step 1 of 2");
    }

    @Test
    void materialListTicksRowsAndKeepsThem() throws Exception {
        // The click at 200 90 ticks one of the two rows; leaving with esc and reopening still
        // shows 1 of 2, so ticks outlive the screen.
        String out = play(START + """
            key materials
            screen
            click 200 90
            screen
            esc
            key materials
            screen
            """);
        printed(out, "MaterialsScreen", "Oak Planks", "0 of 2 ticked", "1 of 2 ticked", "MaterialsScreen", "1 of 2 ticked");
    }

    @Test
    void settingsAreSavedOnDone() throws Exception {
        String out = play("""
            world new w
            key settings
            click Gentle pulse
            click Guide
            screen
            click Done
            key easy_place
            """);
        printed(out, "SettingsScreen", "Easy Place on: hold right-click on a ghost block");
        // The settings file is read only after Done has been clicked.
        assertTrue(Files.readString(dir.resolve("config/obvanor-guide/settings.json")).contains("\"breathing\": false"));
    }

    @Test
    void pauseMenuOpensTheHub() throws Exception {
        // With no build running, the hub's material list tile is shown inactive and asks for a
        // build.
        String out = play("""
            world new w
            esc
            click ObvaNor
            screen
            """);
        printed(out, "HubScreen", "widget Tile \"Browser\"", "widget Tile \"Material list\"", "(inactive)", "Pick a build first");
    }

    @Test
    void theBuildIsSavedWithTheWorld() throws Exception {
        // Both planks finish step 1, so the save holds step 2; the other world must not restore
        // it, layers mode is switched on there, and rejoining w restores step 2 in that mode with
        // the stairs as the third of three cells.
        String out = play(START + """
            /setblock -1 -60 0 minecraft:oak_planks
            /setblock 1 -60 0 minecraft:oak_planks
            tick 3
            world leave
            world new other
            tick 25
            /gorillo layers
            world leave
            world join w
            tick 25
            hud
            """);   // restored at the step it was saved at, then in the mode switched to meanwhile
        printed(out, "joined world other", "left world other", "Carrying on with Tiny Wall: step 2 of 2.",
            "Now guiding layer by layer.", "Layer 1 of 1", "+ 1 Oak Stairs  (2/3)");
        // indexOf gives -1 for missing text and substring would then throw, which the printed call
        // just above rules out by finding both lines.
        assertFalse(out.substring(out.indexOf("joined world other"), out.indexOf("left world other")).contains("Carrying on"));
    }

    @Test
    void sharedKeysAreReportedOnJoin() throws Exception {
        // The rotate key is bound to W before joining, so the join message names the clash.
        String out = play("bind rotate w\nworld new w\ntick 25");
        printed(out, "bound key.obvanor-guide.rotate to key.keyboard.w",
            "Some keys are shared with other mods: W (Rotate the build) is also used for");
    }
}
