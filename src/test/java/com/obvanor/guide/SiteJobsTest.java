/*
 * Starts one site server and one realtime server for the whole class on ports the system picks,
 * serving a copy of the demo data with PlayTest's wall added, and stops them after the last test.
 * Each test opens game sessions pointed at both through launch options, links an account with a
 * code the site hands out, and drives the session by sending script lines and waiting for the text
 * each should print. Plans change through the static SiteServer.setPlan by account name, and each
 * test uses its own name.
 */
package com.obvanor.guide;

import static com.obvanor.guide.Game.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import realtime.RealtimeServer;
import site.SiteServer;

/** The jobs that talk to the website and the realtime service, played from the game's start against their stand-ins. */
class SiteJobsTest {
    /**
     * One folder for the whole class, since the servers started in startServices read and write in
     * it for every test.
     */
    @TempDir static Path shared;
    static SiteServer site;
    static RealtimeServer rt;
    @TempDir Path dir;

    /** The site serves the demo data plus PlayTest's tiny wall. */
    @BeforeAll
    static void startServices() throws Exception {
        Path data = shared.resolve("site"), demo = Path.of("stubs/site");
        try (Stream<Path> s = Files.walk(demo)) {
            // Files.walk lists each directory before its contents, starting with demo itself,
            // whose empty relative path resolves to data; copying a directory makes an empty one,
            // so every file's parent exists by the time it is copied.
            for (Path p : s.toList()) Files.copy(p, data.resolve(demo.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(data.resolve("builds/tiny-wall.json"), PlayTest.WALL);
        // Port 0 lets the system choose a free port; url() gives the address actually in use.
        site = SiteServer.start(0, data, shared.resolve("uploads"));
        rt = RealtimeServer.start(0);
    }

    @AfterAll
    static void stopServices() {
        site.stop();
        rt.stop();
    }

    /**
     * The site address is a parameter so one test can point a game at an address with nothing
     * listening.
     */
    private static Game game(Path d, String api) {
        return new Game(d, "-Dobvanor.api=" + api, "-Dobvanor.realtime=" + rt.url());
    }

    /** A game in a new world, linked to the account when one is named. */
    private static Game.Session play(Path d, String account, String... args) throws Exception {
        // Extra args such as --username go to the game's start, and the link is sent only after
        // joined world is printed.
        Game.Session g = game(d, site.url()).start(args);
        g.send("world new w").await("joined world");
        if (account != null) g.send("/gorillo link " + site.linkCode(account)).await("Linked to " + account + ".");
        return g;
    }

    /** Loads the tiny wall from the site, aimed at 0 -61 0, drops it and starts it. */
    private static void startWall(Game.Session g) throws Exception {
        // The load goes to the site, so the aim hint is checked with until on hud rather than
        // after START's fixed tick 2.
        g.send("tp 0.5 -60 3.5 180 28\n/gorillo build tiny-wall").until("hud", "Aim where it goes");
        // The first move sets the build down as a preview and the second starts it, as in START.
        g.send("key move\nkey move").await("Started! Build the ghost blocks.");
    }

    @Test
    void loadsABuildFromTheSiteWithItsErrors() throws Exception {
        try (Game.Session g = play(dir, "Ana")) {
            g.send("/gorillo build no-such-build").await("There is no build called \"no-such-build\" on voxelplans.example.");
            g.send("/gorillo build stone-well").await("Stone Well is a VIP build and your plan is Free.");
            startWall(g);
        }
        // Port 1 on the local host has no server, so the load fails with the connection message;
        // the script's own await waits for it.
        String down = game(dir, "http://127.0.0.1:1").play("world new w\n/gorillo build tiny-wall\nawait Could not");
        printed(down, "Loading tiny-wall...", "Could not reach voxelplans.example. Check your connection and try again.");
    }

    @Test
    void aFinishedBuildIsReportedToTheSite() throws Exception {
        try (Game.Session g = play(dir, "Bo")) {
            startWall(g);
            // The three setblocks fill both plank cells and the stairs cell.
            g.send("/setblock -1 -60 0 minecraft:oak_planks\n/setblock 1 -60 0 minecraft:oak_planks\n"
                    + "/setblock 0 -60 0 minecraft:oak_stairs[facing=south]");
            g.await("Build complete! Nice work.");
            g.await("Counted on voxelplans.example: see your achievements on your Account page.");
        }
    }

    @Test
    void linkingTheAccount() throws Exception {
        try (Game.Session g = play(dir, null)) {
            g.send("/gorillo link WRONGCODE").await("That code did not work: it is wrong or already used.");
            g.send("/gorillo link " + site.linkCode("Cy")).await("Linked to Cy. Every build your plan includes will now load.");
            g.send("/gorillo account").await("Linked to Cy. Unlink in Settings, Account tab.");
            g.send("key settings\nclick Account\nscreen").await("Linked to Cy");
            g.send("click Unlink").await("Unlinked. Only the free test builds will load until you link again.");
            // The relink from the Account tab takes a new code from the site, not the one used
            // above.
            g.send("click Code\ntype " + site.linkCode("Cy") + "\nclick Link").await("Linked to Cy.");
            g.send("esc\n/gorillo unlink\n/gorillo account").await("Not linked. Get a code on voxelplans.example");
        }
    }

    @Test
    void coopBetweenTwoGames() throws Exception {
        // The guest plays in a subfolder with its own username, so the two games keep separate
        // config.
        try (Game.Session host = play(dir, null, "--username", "Ada");
             Game.Session guest = play(dir.resolve("guest"), null, "--username", "Ben")) {
            startWall(host);
            // Next moves the host to step 2 before co-op starts, which is the step the guest is
            // carried on to.
            host.send("key next\n/gorillo coop");
            // The six-character code is read from the host's message; the guest later types it in
            // lower case.
            Matcher m = Pattern.compile("the code ([A-Z0-9]{6}):").matcher(host.await("Co-op started."));
            assertTrue(m.find());
            guest.send("/gorillo join abc").await("That code is not right: it is 6 letters and numbers.");
            guest.send("/gorillo build trail-signpost").until("hud", "Aim where it goes");   // a build of its own: the host's wins
            guest.send("/gorillo join " + m.group(1).toLowerCase()).await("Joining co-op " + m.group(1));
            guest.await("Carrying on with Tiny Wall: step 2 of 2.");
            guest.until("hud", "Co-op " + m.group(1) + "  ·  2 builders");
            host.until("hud", "Co-op " + m.group(1) + "  ·  2 builders");
            // The stairs cell is the one the host left open, so the guest's block finishes the
            // shared build.
            guest.send("/setblock 0 -60 0 minecraft:oak_stairs[facing=south]").await("Build complete!");   // the same spot
            guest.send("/gorillo leave").await("Left co-op " + m.group(1) + ".");
            assertFalse(host.out().contains("Co-op: building"));
        }
    }

    @Test
    void pasteIsForMembersAndUndoes() throws Exception {
        try (Game.Session g = play(dir, "Dee")) {
            startWall(g);
            g.send("key paste").await("Pasting a whole build is for VIP and Ultimate members");
            SiteServer.setPlan("Dee", "vip");
            // After the plan change the build is stopped and started again before pasting is tried
            // once more.
            g.send("/gorillo stop");
            startWall(g);
            // Two presses paste all three cells; the block query then finds the stairs set, and
            // undo returns that cell to air.
            g.send("key paste\nkey paste").await("Pasted 3 blocks");
            g.until("block 0 -60 0", "block 0, -60, 0 minecraft:oak_stairs[facing=south");
            g.send("key undo_paste").await("Put back 3 blocks as they were");
            g.until("block 0 -60 0", "block 0, -60, 0 minecraft:air");
        }
    }

    @Test
    void sharesAPhoto() throws Exception {
        try (Game.Session g = play(dir, "Sue")) {
            startWall(g);
            g.send("key share_photo\nkey share_photo").until("screen", "ShareScreen");
            g.send("click Post to Community").until("screen", "Posted! It goes live once Gorillo has had a look.");
        }
        List<Path> photos;
        // The upload lands under the account name and build slug; exactly one non-empty jpg must
        // be there.
        try (Stream<Path> s = Files.walk(site.uploads().resolve("Sue/tiny-wall"))) { photos = s.filter(Files::isRegularFile).toList(); }
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).toString().endsWith(".jpg") && Files.size(photos.get(0)) > 0);
    }

    @Test
    void tellsOfANewVersionOnJoin() throws Exception {
        try (Game.Session g = play(dir, null)) {
            g.await("A new version of the ObvaNor mod is out (0.2.0).");
        }
    }

    @Test
    void labsAndVillages() throws Exception {
        try (Game.Session g = play(dir, "Eve")) {
            g.send("/gorillo labs").await("Labs on: Villages is in the ObvaNor menu.");
            g.send("esc\nclick ObvaNor\nclick Villages").until("screen", "Villages are an Ultimate feature.");
            SiteServer.setPlan("Eve", "ultimate");
            g.send("esc\nclick Villages").until("screen", "Spruce Hollow");
            g.send("click Build it here").await("Aim where the middle of Spruce Hollow goes");
            // The village goes down first, then the signpost onto its plot from above, and a third
            // move starts it; pasting it counts as 1 of 4.
            g.send("tp 0.5 -60 3.5 180 28\nkey move").await("Village put down.");
            g.send("tp 0.5 -50 -2.5 0 90\nkey move").await("Trail Signpost is on its plot.");
            g.send("key move").await("Started!");
            g.send("key paste\nkey paste").await("Spruce Hollow: 1 of 4 built.");
        }
    }

    @Test
    void rawMaterialsForVipAccounts() throws Exception {
        // Fay is made vip before the game starts, but the session begins unlinked, so raw
        // materials are refused until the link.
        SiteServer.setPlan("Fay", "vip");
        try (Game.Session g = play(dir, null)) {   // the demo builds are spruce, the recipes bundled cover them
            g.send("tp 0.5 -60 3.5 180 28\n/gorillo build trail-signpost").until("hud", "Aim where it goes");
            g.send("key materials\nclick 300 58\nscreen").await("Raw materials is a VIP feature: what to gather first");
            g.send("esc\n/gorillo link " + site.linkCode("Fay")).await("Linked to Fay.");
            g.send("key materials\nclick 300 58\nscreen").await("Any log");
        }
    }
}
