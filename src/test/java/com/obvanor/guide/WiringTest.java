/*
 * Plays scripts that reach the guide through wheel scrolls, blocks set or broken, use, pick and
 * camera moves, each with a local build passed by Game.build. HUT is one step whose six cells each
 * take their own palette entry (fourth number 0 to 5), so easy place has to get stairs, log, slab,
 * both door halves and stone right within a single step.
 */
package com.obvanor.guide;

import static com.obvanor.guide.Game.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import site.SiteServer;

/** The jobs reached only through the mixins (wheel, block changes, use, pick, camera), played from the game's start. */
class WiringTest {
    /** In a row at y -60, x -1..2: stairs facing east, a log along x, a top slab, a door facing east; a lone stone at 0 -58 0. */
    static final String HUT = """
        {"slug":"tiny-hut","name":"Tiny Hut","size":[4,4,1],"surfaceY":0,"front":"south",
         "palette":["minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]","minecraft:spruce_log[axis=x]",
          "minecraft:oak_slab[type=top,waterlogged=false]","minecraft:spruce_door[facing=east,half=lower,hinge=left,open=false,powered=false]",
          "minecraft:spruce_door[facing=east,half=upper,hinge=left,open=false,powered=false]","minecraft:stone"],
         "steps":[{"kind":"place","mat":"oak_stairs","cells":[[0,1,0,0],[1,1,0,1],[2,1,0,2],[3,1,0,3],[3,2,0,4],[1,3,0,5]]}]}""";

    @TempDir Path dir;

    /**
     * Like PlayTest's play, but with the build JSON as a parameter.
     */
    private String play(String build, String script) throws Exception {
        return new Game(dir, Game.build(dir, build)).play(script);
    }

    @Test
    void theWheelLiftsABuildBeingPlacedInsteadOfTurningTheHotbar() throws Exception {
        // 65 wheel steps while placing stop at 64 blocks up and leave the hotbar on slot 0; once
        // move has made it a preview, one step moves the hotbar instead, wrapping from slot 0 to
        // 8.
        String out = play(PlayTest.WALL, "world new w\ntp 0.5 -60 3.5 180 28\n/gorillo build tiny-wall\ntick 2\n"
            + "scroll 1\n".repeat(65) + "inv\nkey move\nscroll 1\ninv");
        printed(out, "[overlay] 1 block up", "[overlay] 2 blocks up", "[overlay] 64 blocks up", "[overlay] 64 blocks up",
            "inventory (slot 0 selected", "Preview: walk around it", "inventory (slot 8 selected");
        assertFalse(out.contains("65 blocks"));
    }

    @Test
    void wrongBlocksHolesBreaksAndRepairsAreNoticed() throws Exception {
        // In order: a wrong block in a plank cell and its fix, the ground under the wall dug and
        // refilled, step 1 done, a plank removed to send the guide back, then both missing blocks;
        // attack then breaks part of the finished wall and setting the stairs again repairs it.
        String out = play(PlayTest.WALL, PlayTest.START + """
            /setblock 1 -60 0 minecraft:stone
            /setblock 1 -60 0 minecraft:oak_planks
            /setblock 0 -61 0 minecraft:air
            /setblock 0 -61 0 minecraft:grass_block
            /setblock -1 -60 0 minecraft:oak_planks
            tick 3
            /setblock 1 -60 0 minecraft:air
            tick 3
            /setblock 1 -60 0 minecraft:oak_planks
            /setblock 0 -60 0 minecraft:oak_stairs[facing=south]
            tick 5
            attack
            tick 3
            /setblock 0 -60 0 minecraft:oak_stairs[facing=south]
            tick 5
            """);
        printed(out, "[sound] minecraft:block.note_block.bass", "[overlay] That Stone doesn't go there (shown in red)",
            "That Grass Block shouldn't be dug up: put it back", "A block from step 1 came out: back to step 1",
            "Build complete! Nice work.", "[overlay] All fixed: the build is complete again");
    }

    @Test
    void easyPlacePutsTheWantedBlocksTurnedRightFromTheInventory() throws Exception {
        // The first use, looking slightly up (pitch -10), is refused; use is then held while the
        // player steps along x from -0.5 to 2.5 so each column is aimed at in turn.
        String out = play(HUT, PlayTest.START.replace("tiny-wall", "tiny-hut") + """
            /give Player minecraft:oak_stairs
            /give Player minecraft:spruce_log
            /give Player minecraft:oak_slab
            /give Player minecraft:spruce_door
            /give Player minecraft:stone
            /gamemode survival
            key easy_place
            tp 0.5 -60 3.5 180 -10
            use
            hold use
            tp -0.5 -60 3.5 180 28
            tick 3
            tp 0.5 -60 3.5 180 28
            tick 3
            tp 1.5 -60 3.5 180 28
            tick 3
            tp 2.5 -60 3.5 180 28
            tick 3
            release use
            block -1 -60 0
            block 0 -60 0
            block 1 -60 0
            block 2 -60 0
            block 2 -59 0
            inv
            """);
        // The five given items take slots 0 to 4; only the stone, whose cell at 0 -58 0 is not
        // aimed at, is left, in slot 4.
        printed(out, "Nothing next to it to place it against yet",
            "minecraft:oak_stairs[facing=east,half=bottom", "minecraft:spruce_log[axis=x]", "minecraft:oak_slab[type=top",
            "minecraft:spruce_door[facing=east,half=lower", "minecraft:spruce_door[facing=east,half=upper",
            "survival)\n[screen]   4: 1 minecraft:stone\n[screen] left world");
    }

    @Test
    void ghostPickTakesTheBlockFromTheInventoryOrAddsItInCreative() throws Exception {
        // 576 dirt is nine stacks of 64 filling slots 0 to 8, so the planks arrive in slot 9; pick
        // in survival brings them to the selected slot 0 and the dirt goes to 9. In creative, pick
        // of the stairs adds one to slot 0 and the planks move on to slot 10.
        String out = play(PlayTest.WALL, PlayTest.START + """
            /gamemode survival
            tp -0.5 -60 3.5 180 28
            pick
            /give Player minecraft:dirt 576
            /give Player minecraft:oak_planks 3
            tick 2
            pick
            inv
            /gamemode creative
            /gorillo step 2
            tp 0.5 -60 3.5 180 28
            pick
            inv
            """);
        printed(out, "[overlay] You don't have any Oak Planks", "(slot 0 selected, survival)", "0: 3 minecraft:oak_planks",
            "9: 64 minecraft:dirt", "(slot 0 selected, creative)", "0: 1 minecraft:oak_stairs", "10: 3 minecraft:oak_planks");
    }

    @Test
    void photoModeZoomsWithTheWheelAndShowsItsHud() throws Exception {
        SiteServer s = SiteServer.start(0, Path.of("stubs/site"), dir.resolve("uploads"));
        try {   // a linked account (kept in the config folder), then a local build
            printed(new Game(dir, "-Dobvanor.api=" + s.url()).play("world new w\n/gorillo link " + s.linkCode("ann")
                + "\nawait Linked"), "Linked to ann");
        } finally {
            s.stop();
        }
        // The same folder is reused, so this local game keeps the account linked above although
        // its server has stopped. Field of view moves 5 per wheel step (70 to 65 at the end):
        // eight steps in reach 30 and the ninth goes past it, sixteen out reach 110 and the
        // seventeenth goes past it.
        String out = play(PlayTest.WALL, PlayTest.START + "key share_photo\nhud\n" + "scroll 1\n".repeat(9) + "hud\n"
            + "scroll -1\n".repeat(17) + "hud\ninv\nkey cancel_move\nscroll 1\ninv\nkey move\nkey share_photo\nscroll 1\nhud");
        printed(out, "hud (hidden)", "Photo mode", "Field of view 70", "Field of view 30", "Field of view 110",
            "(slot 0 selected", "Photo mode closed", "(slot 8 selected", "Moving the build", "Field of view 65");
        assertFalse(out.contains("block up"));   // in photo mode the wheel zooms, even while placing
    }

    @Test
    void aMilestoneFliesTheCameraAroundTheBuildUntilAMovementKey() throws Exception {
        // The first "]]}," ends the planks step, so the milestone goes between planks and stairs
        // and is reached once both planks are set.
        String out = play(PlayTest.WALL.replaceFirst("]]},", "]]},{\"kind\":\"milestone\",\"cells\":[]},"), PlayTest.START + """
            /setblock -1 -60 0 minecraft:oak_planks
            /setblock 1 -60 0 minecraft:oak_planks
            tick 3
            frame
            hud
            wait 10
            frame
            hold forward
            tick 10
            frame
            screen
            """);
        // Exactly two camera lines follow the armour stand, from the frames before and after the
        // wait, and they differ, so the camera moved; after forward is held the camera follows the
        // player.
        List<String> flying = Pattern.compile("camera .* following ArmorStand").matcher(out).results().map(r -> r.group()).toList();
        assertEquals(2, flying.size(), out);
        assertNotEquals(flying.get(0), flying.get(1));
        printed(out, "following ArmorStand", "hud (hidden)", "following ArmorStand", "following LocalPlayer", "Outside finished!");
    }
}
