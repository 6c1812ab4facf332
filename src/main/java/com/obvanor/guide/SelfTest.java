/*
 * Runs an end-to-end check of the building guide as a state machine that advances on repeated
 * calls to tick. The static phase picks which case runs, and wait holds off the next case for that
 * many calls. Each case sets the next phase itself, so the source order is not the run order: for
 * example 31 follows 3, and the browser walk ending at 810 leads back into 4. World edits are
 * posted to the integrated server through execute, while reads, aiming and screenshots happen on
 * the client. Boolean obvanor.selftest.* properties choose the branch, and runs end by setting
 * phase 10, which has no case, and calling mc.stop(); an exception is logged as FAILED and ends
 * the run the same way.
 */
package com.obvanor.guide;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Automated smoke test: loads the design named by a system property, runs
 *  through building, the wrong-block warning, materials, and the build complete
 *  card, taking a screenshot along the way. Triggered by -Dobvanor.selftest.
 *  This is not part of normal play; it exists so the full guide flow can be
 *  verified without a person playing the game. */
final class SelfTest {

    /**
     * Number of the case that tick runs next. Values are labels, not a sequence: 4, 31, 551 and
     * 6529 are all live. Phase 10 has no case, so once a branch parks here after mc.stop() the
     * empty default arm runs and nothing more happens.
     */
    private static int phase = 0;
    /**
     * Calls to tick still to skip before the current phase runs. tick decrements it and returns
     * while it is positive, so setting wait = 20 makes the next 20 calls do nothing and the 21st
     * run the case.
     */
    private static int wait = 0;
    /**
     * Step index saved by phase 9 just before forgetWorld, so phase 91 can log whether the
     * restored guide came back on the same step (logged one-based, hence the + 1 there).
     */
    private static int savedStep = 0;
    /**
     * Makes phase 5 jump one layer ahead only on its first visit; without it phase 5 would keep
     * advancing the layered guide on every return.
     */
    private static boolean skippedLayer;
    /**
     * Placement text recorded by phase 83 before pickUp, printed by phase 84 beside the moving
     * placement and the placement after cancelMove, so the three can be compared in the log.
     */
    private static String movedFrom = "";
    /**
     * Count of polls phase 61 has spent waiting for the guide to finish. Each poll waits 3 ticks,
     * so reaching 200 gives up after about 600 ticks and logs the state anyway.
     */
    private static int endWaits;
    /**
     * Set to 1 by whichever terrain option runs first in phase 2. Hill, tree and water each test
     * it for 0, so with several of them enabled only the first in that order is built.
     */
    private static int terrainPlaced;
    /**
     * Ensures phase 61 grabs the exterior popup screenshot only once, even though the popup may
     * stay open for several polls.
     */
    private static boolean extShot;
    /**
     * Lets the mirror branch of phase 31 run once; phase 31 re-enters itself after each one-shot
     * branch, and a second mirror would undo the first.
     */
    private static boolean mirroredOnce;
    /**
     * One-shot guard for dirtying the site in phase 31, so the pillar and hole are placed only
     * once before the drop.
     */
    private static boolean siteReady;
    /**
     * One-shot guard shared by the hill and tree branches of phase 31: whichever aims first sets
     * it, so the other branch is skipped even if both properties are on.
     */
    private static boolean treeAimed;
    /**
     * Set in phase 31 when the drop left the guide in preview. Water and paste runs clear it by
     * starting the build at once; otherwise it diverts phase 31 into the co-op preview check in
     * phase 33.
     */
    private static boolean previewNext;
    /**
     * The phase that phase 31 had chosen before detouring through phase 33; phase 33 falls back to
     * it when no other test property picks a branch.
     */
    private static int afterPreview;
    /**
     * Count of ticks spent waiting for the title screen; every 200th one logs which screen is in
     * front.
     */
    private static int waitedTitle;

    /* -Dobvanor.selftest.to=N sets how many steps the test builds. */
    private static final int BUILD_TO = Integer.getInteger("obvanor.selftest.to", 40);
    /**
     * Runs the easy-place pass (phase 40) instead of the blind fill, and switches
     * Settings.easyPlace on in phase 31.
     */
    private static final boolean EASY =
            Boolean.getBoolean("obvanor.selftest.easy");
    /**
     * Sends the run from phase 31 into the builds browser walk at phase 70, which later rejoins
     * the main flow at phase 4.
     */
    private static final boolean BROWSE =
            Boolean.getBoolean("obvanor.selftest.browse");
    /**
     * Makes phase 3 put the guide away before it has been placed, log whether it is gone, and
     * stop.
     */
    private static final boolean PUTAWAY =
            Boolean.getBoolean("obvanor.selftest.putaway");
    /**
     * Ground cell dug up by phase 6 and again by phase 65. Its packed long is looked up in
     * g.strays to see whether the guide flagged the hole; null when testGroundCell found no cell.
     */
    private static BlockPos holeAt;
    /**
     * Text of the placement array saved in phase 9, compared with the restored placement in phase
     * 91.
     */
    private static String savedPlace = "";
    /**
     * World position of the crafting table cell found in phase 950; phase 952 places the table on
     * top of the block below it and phase 951 reads it back.
     */
    private static BlockPos craftAt;
    /**
     * GorilloGuide.celebrations read before the finished world is forgotten, logged by phase 1010
     * against the value after rejoining.
     */
    private static int celebratedBefore;
    /**
     * World position where the item frame should hang, worked out in phase 971 and reused by 974
     * to place the right frame and by 975 to find frames nearby.
     */
    private static BlockPos frameAt;
    /**
     * Index of the frame step found in phase 970; phase 975 judges this step even after the guide
     * has moved on.
     */
    private static int frameStep;
    /**
     * Facing of the target frame after passing through g2.turn; the test frames in 971 and 974 are
     * created with it.
     */
    private static Direction frameFacing;
    /**
     * The three positions that phase 980 fills with cobblestone, kept so phase 982 can set the
     * same positions back to air.
     */
    private static List<BlockPos> clearPut;
    /**
     * Index of the crafting table step for the craft check; the skip check in phases 960 to 962
     * reuses it for the books step.
     */
    private static int craftStep;
    /**
     * Routes phase 31 to phase 60, which fills the whole build and walks to the finish. It is
     * checked before BROWSE and EASY, so it wins when several are set.
     */
    private static final boolean END = Boolean.getBoolean("obvanor.selftest.end");
    /**
     * Floods a pool in phase 2, logs the aim drop and water level in phase 31, and ends the run
     * through phase 32.
     */
    private static final boolean WATER = Boolean.getBoolean("obvanor.selftest.water");
    /**
     * Sends phase 31 to the paste and undo check starting at phase 190.
     */
    private static final boolean PASTE = Boolean.getBoolean("obvanor.selftest.paste");
    /**
     * Position of the block broken in phase 63 and put back in phase 64; once set, the search in
     * 63 stops.
     */
    private static BlockPos brokenAt;
    /**
     * Target state of the broken cell, written back by phase 64 so the guide can be seen to follow
     * the repair.
     */
    private static BlockState brokenWas;

    /**
     * Only static members are used; no instance is ever made.
     */
    private SelfTest() {}

    /**
     * Advances the test by at most one case per call. While wait is positive the call only
     * decrements it. Otherwise it runs the case for the current phase, which does its work, sets
     * the next phase and usually a new wait, or returns early to run the same phase again later.
     */
    static void tick(Minecraft mc) {
        // Returning before the switch means no phase runs while counting down, so a case's world
        // edits posted to the server have time to land before the next case reads them.
        if (wait > 0) { wait--; return; }
        // Any exception thrown by a case, such as a null guide or a wrong screen cast, is caught
        // below, logged with the phase number, and ends the game.
        try {
            switch (phase) {
                // Phase 0 loops until the title screen is on top, then creates the test world
                // once.
                case 0 -> {
                    /* close the accessibility onboarding screen, so it does not
                     * stand in front of the title screen. */
                    if (mc.gui.screen() instanceof AccessibilityOnboardingScreen) {
                        // Clearing the flag and saving the options keeps the onboarding screen
                        // from showing again in later runs.
                        mc.options.onboardAccessibility = false;
                        mc.options.save();
                        // Returning here makes the next tick re-check the screen, now the title
                        // screen, through the normal path below.
                        mc.gui.setScreen(new TitleScreen());
                        return;
                    }
                    // Any other screen, or none, means loading is still under way; phase 0 simply
                    // runs again next tick.
                    if (!(mc.gui.screen() instanceof TitleScreen)) {
                        /* say now and then what is actually on top, so a stall
                         * is explained instead of silent. */
                        if (++waitedTitle % 200 == 0) log("waiting for the title screen, on "
                                + (mc.gui.screen() == null ? "no screen"
                                : mc.gui.screen().getClass().getSimpleName()));
                        // Returns without changing phase, so the wait for the title screen has no
                        // limit; only the periodic log shows it is still waiting.
                        return;
                    }
                    // The phase moves to 1 before the world is created, so the ticks during world
                    // loading run phase 1, which waits for the player and level.
                    phase = 1;
                    // Creative game type and peaceful difficulty; creative is what lets phase
                    // 190's game master check and phase 950's creative item add work.
                    var ls = new LevelSettings("gbtest", GameType.CREATIVE,
                            new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                            true, WorldDataConfiguration.DEFAULT);
                    // The current time in the save name gives each run a fresh world. Seed 1234
                    // without structures or bonus chest, and the flat preset, give a flat,
                    // repeatable site. The current title screen is passed along as the screen to
                    // go back to.
                    mc.createWorldOpenFlows().createFreshLevel("gbtest" + System.currentTimeMillis(),
                            ls, new WorldOptions(1234L, false, false),
                            r -> r.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT)
                                    .value().createWorldDimensions(), mc.gui.screen());
                }
                case 1 -> {
                    // The player and level exist only once the world is joined, and a null screen
                    // means the loading screens are gone.
                    if (mc.player == null || mc.level == null || mc.gui.screen() != null) return;
                    /* fly above the flat world, looking down at the site */
                    mc.player.getAbilities().flying = true;
                    // The player hangs over x 0.5, z 7.5 at feet height -53, which is in the y
                    // range the terrain options below build in.
                    mc.player.setPos(0.5, -53, 7.5);
                    // Yaw 180 faces negative z under the formula used throughout this file
                    // (atan2(-dx, dz) for d = (0, 0, -1) is 180°), toward the hill, tree and pool
                    // areas. Pitch 38 tilts the view down.
                    mc.player.setYRot(180);
                    mc.player.setXRot(38);
                    // Setting the previous-tick rotations to the same values stops the camera from
                    // interpolating from the old angle on the first frame.
                    mc.player.yRotO = 180;
                    mc.player.xRotO = 38;
                    phase = 2;
                    // Sixty ticks let the chunks around the site load before the guide is started.
                    wait = 60;
                }
                case 2 -> {
                    /* -Dobvanor.selftest.hill raises a stone hill in front
                     * of the start position first. */
                    if (Boolean.getBoolean("obvanor.selftest.hill") && terrainPlaced == 0) {
                        // getSingleplayerServer is the integrated server. The stone is set on its
                        // overworld inside execute so the writes run on the server thread; flag 2
                        // sends each change to clients.
                        var lvl = mc.getSingleplayerServer().overworld();
                        mc.getSingleplayerServer().execute(() -> {
                            // Fills x -10..10, z -16..-4, y -60..-52: 21 × 13 × 9 = 2457 stone
                            // blocks in front of the start position.
                            for (int x = -10; x <= 10; x++)
                                for (int z = -16; z <= -4; z++)
                                    for (int y = -60; y <= -52; y++)
                                        lvl.setBlock(new BlockPos(x, y, z),
                                                Blocks.STONE.defaultBlockState(), 2);
                        });
                        // Marking the terrain as placed and waiting 40 ticks lets the blocks reach
                        // the client before the guide is loaded, and blocks the tree and water
                        // options below.
                        terrainPlaced = 1;
                        wait = 40;
                        return;
                    }
                    /* -Dobvanor.selftest.tree puts a real spruce trunk
                     * in the site, to test the snap onto a tree. */
                    if (Boolean.getBoolean("obvanor.selftest.tree") && terrainPlaced == 0) {
                        var lvl = mc.getSingleplayerServer().overworld();
                        mc.getSingleplayerServer().execute(() -> {
                            // A 2×2 trunk at x 0..1, z -6..-5, sixteen blocks tall from y -60 to
                            // -45: 64 spruce logs.
                            for (int y = -60; y <= -45; y++)
                                for (int x = 0; x <= 1; x++)
                                    for (int z = -6; z <= -5; z++)
                                        lvl.setBlock(new BlockPos(x, y, z),
                                                Blocks.SPRUCE_LOG.defaultBlockState(), 2);
                        });
                        terrainPlaced = 1;
                        wait = 40;
                        return;
                    }
                    /* -Dobvanor.selftest.water floods a pool around the start
                     * position. */
                    if (Boolean.getBoolean("obvanor.selftest.water") && terrainPlaced == 0) {
                        var lvl = mc.getSingleplayerServer().overworld();
                        mc.getSingleplayerServer().execute(() -> {
                            // Water over x -16..16, z -24..6 and y -62..-61: 33 × 31 × 2 = 2046
                            // water blocks around the start.
                            for (int x = -16; x <= 16; x++)
                                for (int z = -24; z <= 6; z++)
                                    for (int y = -62; y <= -61; y++)
                                        lvl.setBlock(new BlockPos(x, y, z),
                                                Blocks.WATER.defaultBlockState(), 2);
                        });
                        terrainPlaced = 1;
                        wait = 40;
                        return;
                    }
                    /* -Dobvanor.selftest.layers switches the viewer to the
                     * layer-by-layer mode before the guide loads. */
                    if (Boolean.getBoolean("obvanor.selftest.layers")) {
                        // Set before GorilloGuide.start below, so the guide is loaded in layer
                        // mode from the beginning; layersBelow is switched on with it.
                        Settings.get().mode = Settings.Mode.LAYERS;
                        Settings.get().layersBelow = true;
                    }
                    /* -Dobvanor.selftest.peek forces peek on from the start. */
                    if (Boolean.getBoolean("obvanor.selftest.peek"))
                        GorilloGuide.forcePeek = true;
                    // The path comes from the obvanor.selftest property. A missing property or
                    // unreadable file throws, which the catch turns into a FAILED line and a stop.
                    GorilloGuide.start(Files.readString(Path.of(System.getProperty("obvanor.selftest"))));
                    // A null guide after start is logged as a failed load; the later phases read
                    // the guide and would then end through the catch.
                    if (GorilloGuide.guide != null)
                        log("loaded: " + GorilloGuide.guide.steps.size() + " steps, rotation "
                                + GorilloGuide.guide.rotation() + ", bounds "
                                + GorilloGuide.guide.bounds());
                    else log("loaded: FAILED");
                    /* -Dobvanor.selftest.coop joins a session before anything is
                     * placed. */
                    if (Boolean.getBoolean("obvanor.selftest.coop")) Coop.join("TEST42");
                    // The next phase is 3 after 40 ticks, giving the guide time to show its
                    // placing preview.
                    phase = 3;
                    wait = 40;
                }
                case 3 -> {
                    // shot closes any screen and clears the chat first, so this captures the
                    // guide's first view in the world.
                    shot(mc, "gbtest-1-start.png");
                    log("placing preview shown: " + GorilloGuide.guide.placing);
                    /* -Dobvanor.selftest.plant puts a different plant in a
                     * plant cell and checks how it is judged, then the right one. */
                    if (Boolean.getBoolean("obvanor.selftest.plant")) {
                        // The plant check swaps a single plant cell between a wrong and a right
                        // plant and records how cellWrong and checkChanged judge each.
                        Guide g = GorilloGuide.guide;
                        String res = "no plant cell in this build";
                        // The label lets the break below leave both loops as soon as one plant
                        // cell is tested.
                        plantSearch:
                        for (Guide.Step st : g.steps) {
                            for (int[] c : st.cells) {
                                BlockState t = g.target(c);
                                // Only plants without a DOUBLE_BLOCK_HALF property qualify, so a
                                // single setBlock replaces the whole plant.
                                if (t != null && Guide.isPlant(t) && !t.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                                    BlockPos p = g.worldPos(c);
                                    // The wrong plant is short grass when the target is a fern and
                                    // a fern otherwise; for a short grass target the cell gets a
                                    // fern.
                                    BlockState other = t.is(Blocks.FERN)
                                            ? Blocks.SHORT_GRASS.defaultBlockState()
                                            : Blocks.FERN.defaultBlockState();
                                    // Flag 0 on the client level changes only what the client
                                    // sees, without updates, which is the level the guide's checks
                                    // read here.
                                    mc.level.setBlock(p, other, 0);
                                    boolean wrongOther = g.cellWrong(mc.level, st, c);
                                    // checkChanged is fed the changed position and new state by
                                    // hand, as if the block had just changed, and its result shows
                                    // whether the cell was flagged.
                                    boolean changedOther = g.checkChanged(p, other);
                                    // Putting the target plant back and calling checkChanged again
                                    // re-judges the cell as right, so the guide is left in a clean
                                    // state.
                                    mc.level.setBlock(p, t, 0);
                                    boolean wrongRight = g.cellWrong(mc.level, st, c);
                                    g.checkChanged(p, t);
                                    res = "target " + t.getBlock() + ": " + other.getBlock()
                                            + " wrong " + wrongOther + " (flagged " + changedOther
                                            + "), right plant wrong " + wrongRight;
                                    break plantSearch;
                                }
                            }
                        }
                        // When the loops find nothing, res keeps its default text and the log says
                        // the build has no plant cell.
                        log("plant check: " + res);
                        log("DONE");
                        phase = 10;
                        // mc.stop() with phase 10 ends the run; phase 10 matches no case, so
                        // nothing runs while the game shuts down.
                        mc.stop();
                        return;
                    }
                    if (PUTAWAY) {
                        /* put the guide away before it has been placed */
                        GorilloGuide.putAway(GorilloGuide.guide, false);
                        log("put away before placing: guide gone "
                                + (GorilloGuide.guide == null));
                        log("DONE");
                        phase = 10;
                        mc.stop();
                        return;
                    }
                    // Phase 31 drops the build with the key and chooses the rest of the flow from
                    // the test properties.
                    phase = 31;
                    wait = 10;
                }
                // Phase 4 fills the world directly instead of placing blocks as a player, for the
                // first BUILD_TO steps.
                case 4 -> {
                    /* stand in for the builder: fill the build in blind, up to
                     * the number of steps given with -Dobvanor.selftest.to */
                    var g = GorilloGuide.guide;
                    var level = mc.getSingleplayerServer().overworld();
                    mc.getSingleplayerServer().execute(() -> {
                        // Stops at BUILD_TO or at the end of the step list, whichever comes first:
                        // with the default 40 and a 25-step guide all 25 steps are filled.
                        for (int i = 0; i < BUILD_TO && i < g.steps.size(); i++) {
                            var s = g.steps.get(i);
                            // Entity steps have no block to set and are stepped past by phase 5
                            // instead.
                            if (s.kind == Guide.Kind.ENTITY) continue;
                            for (int[] c : s.cells) {
                                BlockPos p = g.worldPos(c);
                                // CLEAR steps want their cells empty, so they are set to air;
                                // other kinds get the cell's target, and a null target leaves the
                                // cell alone.
                                var t = s.kind == Guide.Kind.CLEAR
                                        ? Blocks.AIR.defaultBlockState() : g.target(c);
                                // Flag 18 sends the change to clients and skips shape updates, so
                                // neighbouring blocks are not reshaped by the test's fill.
                                if (t != null) level.setBlock(p, t, 18);
                            }
                        }
                    });
                    phase = 5;
                    // Eighty ticks let the guide notice the filled cells and advance its step
                    // before phase 5 reads it.
                    wait = 80;
                }
                // Phase 5 returns to itself with a short wait until the guide sits on a normal
                // step, then positions the player and takes the mid-build shot.
                case 5 -> {
                    /* in layer mode, skip ahead once so one layer below is
                     * left unbuilt */
                    var g = GorilloGuide.guide;
                    // In layer mode the guide jumps one step past where it is, on the first visit
                    // only, so one layer below stays unbuilt for the shot.
                    if (g.layered && !skippedLayer) {
                        skippedLayer = true;
                        g.go(g.stepIndex + 1, false);
                        log("skipped up to layer " + g.step().layerNo + " leaving one below unbuilt");
                        wait = 30;
                        return;
                    }
                    /* entity steps are not filled in, so step past them */
                    if (g.step().kind == Guide.Kind.ENTITY && g.stepIndex < BUILD_TO) {
                        g.go(g.stepIndex + 1, false);
                        wait = 20;
                        return;
                    }
                    // A milestone step is logged with whether a screen opened for it, the screen
                    // is closed and the guide moved on, then phase 5 checks again.
                    if (g.step().kind == Guide.Kind.MILESTONE) {
                        log("exterior milestone reached at step " + (g.stepIndex + 1)
                                + "; screen open: " + (mc.gui.screen() != null));
                        mc.gui.setScreen(null);
                        g.go(g.stepIndex + 1, false);
                        wait = 60;
                        return;
                    }
                    // Logs the guide's step (one-based) and its done/total count after the blind
                    // fill.
                    log("after building " + BUILD_TO + " steps the guide is on step "
                            + (g.stepIndex + 1) + " (" + g.status.done + "/" + g.status.total + " done)");
                    /* put the player next to the work, looking at it, so the shot
                     * shows what a builder actually sees mid-build. Prefer a spot
                     * whose line to the target is clear, so the arrow is seen. */
                    shot(mc, "gbtest-2-built.png");
                    // A null target means the guide has nothing to point at, and the player is
                    // left where it is.
                    if (g.target != null) {
                        var t = g.target;
                        // Default viewpoint 2.5 blocks off in x and z and 1.5 up, used when the
                        // search below finds no clear line.
                        Vec3 eye = t.add(2.5, 1.5, 2.5);
                        /* when the arrow points at a block that has a facing,
                         * stand in front of the face it points to. */
                        var cur = g.step();
                        // The facing test looks only at the first cell's target; a step with no
                        // cells gets null and uses the search.
                        BlockState faced = cur.cells.length > 0 ? g.target(cur.cells[0]) : null;
                        if (faced == null || !faced.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                            // Tries 16 angles 22.5° apart on a circle of radius 2.6: angles 0 to 7
                            // sit 1.2 above the target, 8 to 15 sit 0.2 above. For a = 4, ang =
                            // 90°, so the candidate is t + (0, 1.2, 2.6).
                            for (int a = 0; a < 16; a++) {
                                double ang = a * Math.PI / 8, r = 2.6;
                                Vec3 c = t.add(Math.cos(ang) * r, a < 8 ? 1.2 : 0.2, Math.sin(ang) * r);
                                // Casts a ray from the candidate to the target against block
                                // collision shapes, ignoring fluids.
                                var hit = mc.level.clip(new net.minecraft.world.level.ClipContext(
                                        c, t, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                                        net.minecraft.world.level.ClipContext.Fluid.NONE, mc.player));
                                // A miss means nothing blocks the line; a hit within 0.75 of the
                                // target means the ray met the target block itself. The first
                                // candidate passing either test is kept.
                                if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                                        || hit.getLocation().distanceTo(t) < 0.75) {
                                    eye = c;
                                    break;
                                }
                            }
                        } else {
                            // For a block with a horizontal facing, the eye goes 2.2 blocks out
                            // along that facing and 0.6 up: facing north, whose z step is -1,
                            // gives t + (0, 0.6, -2.2).
                            Direction f = faced.getValue(BlockStateProperties.HORIZONTAL_FACING);
                            eye = t.add(f.getStepX() * 2.2, 0.6, f.getStepZ() * 2.2);
                        }
                        // setPos takes the feet position, so the eye height is subtracted to put
                        // the eye at the chosen point.
                        mc.player.setPos(eye.x, eye.y - mc.player.getEyeHeight(), eye.z);
                        Vec3 d = t.subtract(eye);
                        // Yaw is atan2(-dx, dz) in degrees: d = (1, 0, 0) gives -90°. Pitch is
                        // minus the angle of dy over the horizontal distance: d = (0, -1, 1) gives
                        // 45°, looking down.
                        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                        float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                                Math.sqrt(d.x * d.x + d.z * d.z)));
                        mc.player.setYRot(yaw);
                        mc.player.setXRot(pitch);
                        mc.player.yRotO = yaw;
                        mc.player.xRotO = pitch;
                        /* move the server player too, switch to survival, and put
                         * the block of this step in slot 20 for the middle-click pick */
                        double fx = eye.x, fy = eye.y - mc.player.getEyeHeight(), fz = eye.z;
                        // The lambda finds the server player by UUID on the server thread, since
                        // the client player object belongs to the client side.
                        var id = mc.player.getUUID();
                        mc.getSingleplayerServer().execute(() -> {
                            var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                            if (sp != null) {
                                // Teleporting the server player to the same spot keeps the
                                // server's position in line with the client's.
                                sp.connection.teleport(fx, fy, fz, yaw, pitch);
                                // Survival mode with flying allowed and on, so the player hovers
                                // at the viewpoint and the middle-click pick in phase 51 behaves
                                // as in survival.
                                sp.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
                                sp.getAbilities().mayfly = true;
                                sp.getAbilities().flying = true;
                                // Sends the changed abilities to the client.
                                sp.onUpdateAbilities();
                                var st = g.step();
                                // The step's block item goes into inventory slot 20 so the
                                // middle-click pick has something to find; phase 52 logs what the
                                // slots hold afterwards.
                                if (st.cells.length > 0 && g.target(st.cells[0]) != null)
                                    sp.getInventory().setItem(20, new ItemStack(
                                            Materials.itemOf(g.target(st.cells[0])), 1));
                            }
                        });
                    }
                    // Phase 51 runs after 30 ticks, once the teleport and the inventory change
                    // have reached the client.
                    phase = 51;
                    wait = 30;
                }
                case 51 -> {
                    /* aim at the ghost block and look for it directly, so a
                     * miss is logged instead of ending the test */
                    pick(mc);
                    // aimed returns null when no ghost block is under the crosshair; that is
                    // logged as "none" instead of failing.
                    var lookAim = GorilloGuide.guide == null ? null : GhostPick.aimed(mc, GorilloGuide.guide);
                    log("looking at ghost: " + (lookAim == null ? "none"
                            : lookAim.target() + " -> " + GhostLabel.describe(lookAim.target())));
                    shot(mc, "gbtest-2b-close.png");
                    // tryPick performs the middle-click handling; the log records whether it was
                    // handled.
                    boolean picked = GhostPick.tryPick();
                    log("middle click on ghost: handled " + picked);
                    phase = 52;
                    wait = 15;
                }
                case 52 -> {
                    // Comparing the selected slot with slot 20 shows whether the pick moved the
                    // item into the hand.
                    var inv = mc.player.getInventory();
                    log("after pick: selected slot " + inv.getSelectedSlot() + " holds "
                            + inv.getItem(inv.getSelectedSlot()) + ", slot 20 holds " + inv.getItem(20));
                    /* exercise the per-material check boxes too */
                    GorilloGuide.openMaterials(null);
                    phase = 53;
                    wait = 20;
                }
                case 53 -> {
                    // Casting the top screen to MaterialsScreen throws when another screen is on
                    // top, which ends the run as FAILED through the catch.
                    log("material list: " + ((MaterialsScreen) mc.gui.screen()).testTickFirst());
                    log("raw materials: "
                            + ((MaterialsScreen) mc.gui.screen()).testRaw());
                    phase = 54;
                    wait = 10;
                }
                case 54 -> {
                    // Screenshot.grab is called directly rather than through shot, because shot
                    // would close the screen being captured.
                    Screenshot.grab(mc.gameDirectory, "gbtest-13-materials.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot materials"));
                    /* leave the materials screen for the pause screen, so the
                     * category icons are checked where they actually appear */
                    mc.gui.setScreen(new net.minecraft.client.gui.screens.PauseScreen(true));
                    phase = 55;
                    wait = 20;
                }
                case 55 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-14-pause-icons.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot pause icons"));
                    // HubScreen gets the pause screen as the screen to return to.
                    mc.gui.setScreen(new HubScreen(mc.gui.screen()));
                    phase = 551;
                    wait = 20;
                }
                case 551 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-14b-hub.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot hub"));
                    // Closing all screens before phase 6 leaves the world view clear for the
                    // wrong-block shot.
                    mc.gui.setScreen(null);
                    phase = 6;
                    wait = 20;
                }
                // Phase 6 plants three faults in the build area at once: a wrong block, a stray
                // block and a hole.
                case 6 -> {
                    /* put a gold block on the first cell to exercise the wrong-block
                     * warning, the red glow, and the arrow's warning state. */
                    var g = GorilloGuide.guide;
                    var s = g.step();
                    // With no cell, or an entity step, there is nothing to put a gold block on;
                    // break ends this arm and phase 7 runs on the next tick.
                    if (s.cells.length == 0 || s.kind == Guide.Kind.ENTITY) { phase = 7; break; }
                    BlockPos p = g.worldPos(s.cells[0]);
                    /* also drop a block inside the bounds where the plan has
                     * none: it should be flagged as a stray. */
                    BlockPos stray = g.worldPos(new int[]{0, g.sizeY - 1, 0, 0});
                    /* and dig up some untouched ground inside the bounds */
                    BlockPos hole = g.testGroundCell();
                    holeAt = hole;
                    mc.getSingleplayerServer().execute(() -> {
                        // Gold and planks use flag 2 (clients only), while the hole uses flag 3,
                        // which also updates the neighbouring blocks.
                        mc.getSingleplayerServer().overworld().setBlock(p, Blocks.GOLD_BLOCK.defaultBlockState(), 2);
                        mc.getSingleplayerServer().overworld().setBlock(stray, Blocks.OAK_PLANKS.defaultBlockState(), 2);
                        if (hole != null) mc.getSingleplayerServer().overworld().setBlock(hole, Blocks.AIR.defaultBlockState(), 3);
                    });
                    phase = 7;
                    wait = 30;
                }
                // Reads the guide's status counts, red-flag count, strays and arrow warning, after
                // the 30-tick wait let it react to phase 6.
                case 7 -> {
                    var g = GorilloGuide.guide;
                    log("wrong block placed: status " + g.status.done + "/" + g.status.total
                            + ", wrong " + g.status.wrong);
                    log("blocks flagged red: " + g.wrongCount + " (strays " + g.strays.size()
                            + "), arrow on a wrong block: " + g.targetIsWrong);
                    log("dug-up grass at " + (holeAt == null ? "-" : holeAt.toShortString())
                            + " flagged: " + (holeAt != null && g.strays.contains(holeAt.asLong())));
                    shot(mc, "gbtest-3-wrong.png");
                    /* test rotation and bounds */
                    g.rotate();
                    phase = 8;
                    wait = 30;
                }
                case 8 -> {
                    /* show the options screen */
                    mc.gui.setScreen(new SettingsScreen(null));
                    phase = 81;
                    wait = 20;
                }
                // Reached from phase 84, after the move-and-undo check.
                case 9 -> {
                    /* the materials still needed from the current step on */
                    var g = GorilloGuide.guide;
                    // forRest lists the materials still needed from the current step on; the third
                    // argument is passed as null.
                    var list = Materials.forRest(g, mc.level, null);
                    var b = new StringBuilder();
                    // Prints at most the first six kinds; a nine-kind list prints six, each
                    // followed by ", ".
                    for (int i = 0; i < Math.min(6, list.size()); i++)
                        b.append(list.get(i).need()).append(' ').append(list.get(i).item()).append(", ");
                    log("materials from step " + (g.stepIndex + 1) + ": " + list.size()
                            + " kinds: " + b);
                    savedStep = g.stepIndex;
                    // Saving the step and placement lets phase 91 check that both survive
                    // forgetting and rejoining the world.
                    savedPlace = java.util.Arrays.toString(g.placement());
                    /* simulate leaving the world and coming back: the per-world
                     * record is dropped, and the progress has to come back. */
                    GorilloGuide.forgetWorld();
                    phase = 91;
                    wait = 80;
                }
                // Phase 31 runs one optional setup per visit, each returning with a short wait and
                // a guard flag set, and re-enters until none is left; then it drops the build and
                // picks the next branch.
                case 31 -> {
                    /* -Dobvanor.selftest.hill aims at the hill before the
                     * build is dropped. */
                    if (Boolean.getBoolean("obvanor.selftest.hill") && !treeAimed) {
                        treeAimed = true;
                        // dropHere is called while the view still faces the start direction, so
                        // the log shows whether a drop is allowed before the hill is targeted.
                        log("hill build: front " + GorilloGuide.guide.hillFront
                                + ", drop before aiming at the hill allowed: " + GorilloGuide.dropHere());
                        /* look straight at the hill's face */
                        Vec3 eye = mc.player.getEyePosition();
                        // A point at x 0.5, y -57.5, z -3.9, inside the front row (z -4) of the
                        // hill built in phase 2, 0.1 from that row's negative-z side.
                        Vec3 t = new Vec3(0.5, -57.5, -3.9);
                        Vec3 d = t.subtract(eye);
                        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                        float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                                Math.sqrt(d.x * d.x + d.z * d.z)));
                        mc.player.setYRot(yaw);
                        mc.player.setXRot(pitch);
                        mc.player.yRotO = yaw;
                        mc.player.xRotO = pitch;
                        wait = 10;
                        // Ten ticks later phase 31 runs again; treeAimed now skips this branch and
                        // the drop below happens with the hill under the crosshair.
                        return;
                    }
                    /* -Dobvanor.selftest.tree tries a drop on bare grass, then
                     * aims at the trunk. */
                    if (Boolean.getBoolean("obvanor.selftest.tree") && !treeAimed) {
                        treeAimed = true;
                        log("tree build: wants " + GorilloGuide.guide.treeWanted()
                                + ", drop on bare grass allowed: " + GorilloGuide.dropHere());
                        /* aim at the trunk */
                        Vec3 eye = mc.player.getEyePosition();
                        // (1.0, -52.5, -5.0) is the middle of the 2×2 trunk built in phase 2,
                        // which spans x 0 to 2 and z -6 to -4, at a height inside its -60..-45
                        // range.
                        Vec3 t = new Vec3(1.0, -52.5, -5.0);
                        Vec3 d = t.subtract(eye);
                        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                        float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                                Math.sqrt(d.x * d.x + d.z * d.z)));
                        mc.player.setYRot(yaw);
                        mc.player.setXRot(pitch);
                        mc.player.yRotO = yaw;
                        mc.player.xRotO = pitch;
                        wait = 10;
                        return;
                    }
                    /* -Dobvanor.selftest.site dirties the site first. */
                    if (Boolean.getBoolean("obvanor.selftest.site") && !siteReady) {
                        siteReady = true;
                        var sg = GorilloGuide.guide;
                        /* a stone pillar in the middle and a hole at one corner */
                        BlockPos mid = sg.worldPos(new int[]{sg.sizeX / 2, sg.surfaceY + 1, sg.sizeZ / 2, 0});
                        BlockPos corner = sg.worldPos(new int[]{0, sg.surfaceY, 0, 0});
                        mc.getSingleplayerServer().execute(() -> {
                            var lv = mc.getSingleplayerServer().overworld();
                            for (int i = 0; i < 3; i++)
                                lv.setBlock(mid.above(i), Blocks.STONE.defaultBlockState(), 3);
                            lv.setBlock(corner, Blocks.AIR.defaultBlockState(), 3);
                        });
                        wait = 20;
                        return;
                    }
                    /* -Dobvanor.selftest.mirror mirrors the build before
                     * it is dropped, and logs how one cell moved. */
                    if (Boolean.getBoolean("obvanor.selftest.mirror") && !mirroredOnce) {
                        mirroredOnce = true;
                        var mg = GorilloGuide.guide;
                        // The first finished cell is followed through the mirror, so its world
                        // position and target state can be logged before and after.
                        int[] cell = mg.finishedCells().get(0);
                        BlockPos before = mg.worldPos(cell);
                        BlockState sb = mg.target(cell);
                        mg.mirror();
                        log("mirrored: " + mg.mirrored() + ", cell " + java.util.Arrays.toString(cell)
                                + " moved " + before.toShortString() + " -> "
                                + mg.worldPos(cell).toShortString() + ", " + sb + " -> " + mg.target(cell));
                        wait = 5;
                        return;
                    }
                    /* -Dobvanor.selftest.water logs the aim drop and the
                     * water level. */
                    if (WATER) {
                        var g0 = GorilloGuide.guide;
                        log("water build: aim drop " + g0.aimDrop()
                                + ", water level " + g0.waterLevel());
                    }
                    /* whether the build snapped to a tree or a hill */
                    boolean snapped = GorilloGuide.guide.onTree || GorilloGuide.guide.onHill;
                    /* then really place it with the key, the way a builder does,
                     * so the rest of this flow works from a placed design. */
                    log("placed with the key: " + GorilloGuide.dropHere());
                    // If the drop left the guide in preview, the preview is captured and
                    // previewNext makes the run deal with it further down.
                    if (GorilloGuide.guide.previewing) {
                        log("preview after placing: true, guide on step "
                                + (GorilloGuide.guide.stepIndex + 1));
                        shot(mc, "gbtest-23-preview.png");
                        /* leave it on the preview, start the build by hand */
                        previewNext = true;
                    }
                    // Counts the cells of CLEAR steps with beat "dig" and how many of them are
                    // stone in the world: 12 dig cells with 9 in stone logs "9 of 12".
                    if (Boolean.getBoolean("obvanor.selftest.hill")) {
                        var hg = GorilloGuide.guide;
                        int inStone = 0, digs = 0;
                        for (var st : hg.steps) {
                            if (st.kind != Guide.Kind.CLEAR || !"dig".equals(st.beat)) continue;
                            for (int[] c : st.cells) {
                                digs++;
                                if (mc.level.getBlockState(hg.worldPos(c)).is(Blocks.STONE)) inStone++;
                            }
                        }
                        log("against the hill: " + snapped + "/" + hg.onHill
                                + ", dig-in cells inside the stone: " + inStone + " of " + digs
                                + ", rotation " + hg.rotation());
                        shot(mc, "gbtest-22-hill.png");
                    }
                    if (Boolean.getBoolean("obvanor.selftest.tree")) {
                        var tg = GorilloGuide.guide;
                        /* count how much of the build's trunk stands on real logs */
                        int ok = 0, all = 0;
                        // Each trunk entry gives x in [0] and z in [1]; six levels from treeBaseY
                        // are checked per column, so 4 columns give all = 24.
                        for (int[] tc : tg.treeTrunk)
                            for (int dy = 0; dy < 6; dy++) {
                                all++;
                                if (mc.level.getBlockState(
                                        tg.worldPos(new int[]{tc[0], tg.treeBaseY + dy, tc[1], 0}))
                                        .is(Blocks.SPRUCE_LOG)) ok++;
                            }
                        log("snapped to the tree: " + snapped + ", the build's trunk on real logs: "
                                + ok + " of " + all);
                        shot(mc, "gbtest-21-tree.png");
                    }
                    // Logs how many strays and holes the guide flagged from the pillar and hole
                    // placed earlier in this phase.
                    if (Boolean.getBoolean("obvanor.selftest.site")) {
                        log("site check: flagged " + GorilloGuide.guide.strays.size()
                                + " (holes " + GorilloGuide.guide.holes.size() + ")");
                        shot(mc, "gbtest-18-site.png");
                    }
                    // Water and paste runs skip the co-op check of phase 33, so they leave the
                    // preview by starting the build here.
                    if (previewNext && (WATER || PASTE)) {
                        previewNext = false;
                        /* go straight from the preview to building */
                        GorilloGuide.startBuilding(GorilloGuide.guide);
                    }
                    if (WATER) { phase = 32; wait = 30; return; }
                    if (PASTE) { phase = 190; wait = 20; return; }
                    // The first set property wins in the order END, BROWSE, EASY; with none set
                    // the run goes to the blind fill in phase 4.
                    phase = END ? 60 : BROWSE ? 70 : EASY ? 40 : 4;
                    wait = 20;
                    // Switches on the easy-place setting for the pass that phase 40 drives.
                    if (EASY) Settings.get().easyPlace = true;
                    if (previewNext) {
                        /* still on the preview: check it from co-op first, then
                         * carry on with the phase chosen above. */
                        previewNext = false;
                        // The chosen phase is kept in afterPreview so phase 33 can still go there
                        // once the preview is dealt with.
                        afterPreview = phase;
                        phase = 33;
                        wait = 30;
                    }
                }
                // Phase 32 reads the first cell of the first step, its world height and the blocks
                // in it and above it, then ends the water run.
                case 32 -> {
                    var g = GorilloGuide.guide;
                    var s0 = g.steps.get(0);
                    BlockPos p0 = g.worldPos(s0.cells[0]);
                    log("water build after placing: on step " + (g.stepIndex + 1)
                            + " (" + g.step().beat + "), first water cell at y " + p0.getY()
                            + " holds " + mc.level.getBlockState(p0).getBlock()
                            + ", above it " + mc.level.getBlockState(p0.above()).getBlock());
                    shot(mc, "gbtest-15-water.png");
                    phase = 10;
                    mc.stop();
                }
                // Phase 33 calls Coop's private onMessage through reflection with three state
                // messages, previewing false, true, then false, and logs how the guide's
                // previewing and started flags follow each one.
                case 33 -> {
                    /* feed co-op state messages as if from a friend, with the
                     * preview flag off, on and off again, and log the result. */
                    var g = GorilloGuide.guide;
                    try {
                        var m = Coop.class.getDeclaredMethod("onMessage",
                                String.class, com.google.gson.JsonObject.class);
                        m.setAccessible(true);
                        for (boolean pv : new boolean[]{false, true, false}) {
                            // placement() supplies cx, cz, gy and rot in its first four entries,
                            // matching the fields of the message.
                            int[] p = g.placement();
                            var o = new com.google.gson.JsonObject();
                            o.addProperty("slug", g.slug);
                            o.addProperty("cx", p[0]);
                            o.addProperty("cz", p[1]);
                            o.addProperty("gy", p[2]);
                            o.addProperty("rot", p[3]);
                            o.addProperty("step", g.stepIndex);
                            o.addProperty("layers", g.layered);
                            o.addProperty("dim", g.dimension);
                            o.addProperty("preview", pv);
                            o.addProperty("manual", true);
                            // onMessage is invoked as a static method (null receiver) with message
                            // type "state".
                            m.invoke(null, "state", o);
                            log("co-op friend sent preview " + pv + ": previewing "
                                    + g.previewing + ", started " + g.started);
                        }
                    } catch (Exception e) {
                        log("co-op test failed: " + e);
                    }
                    // If the guide is still previewing after the messages, building is started by
                    // hand so the following checks work on a started build.
                    if (g.previewing) GorilloGuide.startBuilding(g);
                    log("started building: previewing " + g.previewing
                            + ", started " + g.started);
                    /* the other -Dobvanor.selftest.* switches pick which
                     * check runs next. */
                    phase = Boolean.getBoolean("obvanor.selftest.orbit") ? 1000
                            : Boolean.getBoolean("obvanor.selftest.matprev") ? 990
                            : Boolean.getBoolean("obvanor.selftest.clear") ? 980
                            : Boolean.getBoolean("obvanor.selftest.frame") ? 970
                            : Boolean.getBoolean("obvanor.selftest.skip") ? 960
                            : Boolean.getBoolean("obvanor.selftest.craft") ? 950
                            : Boolean.getBoolean("obvanor.selftest.path") ? 940
                            : Boolean.getBoolean("obvanor.selftest.arrows") ? 900
                            : Boolean.getBoolean("obvanor.selftest.dig") ? 910
                            : Boolean.getBoolean("obvanor.selftest.sign") ? 920
                            : Boolean.getBoolean("obvanor.selftest.village") ? 930
                            : afterPreview;
                    wait = 20;
                }
                // easyTick sets phase and wait itself; phase 40 keeps calling it until it sends
                // the run back to phase 5.
                case 40 -> easyTick(mc);
                // Phase 60 fills every step at once, unlike phase 4, which stops at BUILD_TO.
                case 60 -> {
                    /* fill the whole build, leaving out entities and scaffold,
                     * and walk to the finish. */
                    var g = GorilloGuide.guide;
                    var level = mc.getSingleplayerServer().overworld();
                    mc.getSingleplayerServer().execute(() -> {
                        for (var s : g.steps) {
                            if (s.kind == Guide.Kind.ENTITY) continue;
                            for (int[] c : s.cells) {
                                var t = s.kind == Guide.Kind.CLEAR ? Blocks.AIR.defaultBlockState()
                                        : s.kind == Guide.Kind.SCAFFOLD ? null : g.target(c);
                                if (t != null) level.setBlock(g.worldPos(c), t, 18);
                            }
                        }
                    });
                    phase = 61;
                    wait = 20;
                }
                // Phase 61 polls every 3 ticks, clearing popups and stepping past entity and
                // milestone steps, until the guide reports finished or 200 polls pass.
                case 61 -> {
                    var g = GorilloGuide.guide;
                    if (!g.finished) {
                        var s = g.step();
                        /* screenshot the exterior popup once when it shows */
                        if (mc.gui.screen() instanceof ExteriorDoneScreen && !extShot) {
                            extShot = true;
                            Screenshot.grab(mc.gameDirectory, "gbtest-16-exterior.png",
                                    mc.gameRenderer.mainRenderTarget(), 1,
                                    m -> log("screenshot exterior popup"));
                            wait = 5;
                            return;
                        }
                        // Entity and milestone steps are not filled by phase 60, so the guide is
                        // moved past them here.
                        if (s.kind == Guide.Kind.ENTITY || s.kind == Guide.Kind.MILESTONE) {
                            mc.gui.setScreen(null);
                            g.go(g.stepIndex + 1, false);
                        }
                        // On the 200th poll the condition fails and the code falls through to log
                        // the state even though the guide is not finished.
                        if (++endWaits < 200) { wait = 3; return; }
                    }
                    log("finished: " + g.finished + " on step " + (g.stepIndex + 1)
                            + " of " + g.steps.size());
                    /* a higher angle, so the launches have open sky above the view */
                    mc.player.setXRot(-35);
                    phase = 62;
                    wait = 18;
                }
                case 62 -> {
                    shot(mc, "gbtest-11-fireworks.png");
                    phase = 63;
                    wait = 10;
                    /* -Dobvanor.selftest.rejoin forgets the finished world and
                     * rejoins it, and logs the celebration count before and after. */
                    if (Boolean.getBoolean("obvanor.selftest.rejoin")) {
                        // The rejoin check replaces phase 63 with 1010: the finished world is
                        // forgotten, and 80 ticks later phase 1010 compares the celebration
                        // counts.
                        celebratedBefore = GorilloGuide.celebrations;
                        GorilloGuide.forgetWorld();
                        phase = 1010;
                        wait = 80;
                    }
                }
                // Phase 63 breaks one block of the finished build to see whether the guide steps
                // back, and phase 64 puts it back.
                case 63 -> {
                    /* break one block of the finished build, then set it back
                     * and see how the guide follows. */
                    var g = GorilloGuide.guide;
                    for (int i = 0; i < g.steps.size() && brokenAt == null; i++) {
                        var s = g.steps.get(i);
                        // The first PLACE step from index 4 on (step 5 onward) whose first cell
                        // has a target is chosen, so the break is not in the first few steps.
                        if (s.kind == Guide.Kind.PLACE && i > 3 && s.cells.length > 0 && g.target(s.cells[0]) != null) {
                            brokenAt = g.worldPos(s.cells[0]);
                            brokenWas = g.target(s.cells[0]);
                            log("breaking a block of step " + (i + 1));
                        }
                    }
                    // Copied into a local so the server lambda captures the position as it is now.
                    BlockPos at = brokenAt;
                    mc.getSingleplayerServer().execute(() ->
                            mc.getSingleplayerServer().overworld().setBlock(at, Blocks.AIR.defaultBlockState(), 3));
                    phase = 64;
                    wait = 15;
                }
                case 64 -> {
                    var g = GorilloGuide.guide;
                    // Logs the guide's step right after the break, before the block is restored.
                    log("after breaking it the guide is on step " + (g.stepIndex + 1)
                            + ", finished " + g.finished);
                    BlockPos at = brokenAt;
                    BlockState was = brokenWas;
                    mc.getSingleplayerServer().execute(() ->
                            mc.getSingleplayerServer().overworld().setBlock(at, was, 3));
                    phase = 65;
                    // Sixty ticks give the guide time to move forward again after the repair.
                    wait = 60;
                }
                case 65 -> {
                    var g = GorilloGuide.guide;
                    log("after putting it back the guide is on step " + (g.stepIndex + 1)
                            + " of " + g.steps.size() + ", finished " + g.finished);
                    shot(mc, "gbtest-12-finished-card.png");
                    /* -Dobvanor.selftest.share walks the photo mode and the
                     * share panel instead of the plain checks. */
                    if (Boolean.getBoolean("obvanor.selftest.share")) {
                        SharePhoto.pressed();
                        SharePhoto.scrolled(1); SharePhoto.scrolled(1); SharePhoto.scrolled(1);
                        log("photo mode " + SharePhoto.photoMode + ", fov now "
                                + mc.options.fov().get());
                        phase = 6529;
                        wait = 20;
                        return;
                    }
                    /* dig up one spot at the finished location, to see if the
                     * hole is caught. */
                    holeAt = g.testGroundCell();
                    if (holeAt != null) {
                        mc.getSingleplayerServer().execute(() ->
                                mc.getSingleplayerServer().overworld().setBlock(holeAt,
                                        Blocks.AIR.defaultBlockState(), 3));
                    }
                    phase = 651;
                    wait = 15;
                }
                case 651 -> {
                    var g = GorilloGuide.guide;
                    log("dug up grass at " + (holeAt == null ? "-" : holeAt.toShortString())
                            + ": flagged " + (holeAt != null && g.strays.contains(holeAt.asLong()))
                            + ", wrong count " + g.wrongCount);
                    /* fill it back in and confirm it clears; then move the build
                     * to a new spot. */
                    if (holeAt != null) {
                        mc.getSingleplayerServer().execute(() ->
                                mc.getSingleplayerServer().overworld().setBlock(holeAt,
                                        Blocks.DIRT.defaultBlockState(), 3));
                    }
                    phase = 652;
                    wait = 15;
                }
                case 652 -> {
                    var g = GorilloGuide.guide;
                    log("filled it back in: still flagged "
                            + (holeAt != null && g.strays.contains(holeAt.asLong())));
                    // pickUp starts a move; turning the view 150° aims away so phase 66 drops the
                    // build somewhere else.
                    GorilloGuide.pickUp(g);
                    mc.player.setYRot(mc.player.getYRot() + 150f); // aim away from the old spot
                    phase = 66;
                    wait = 20;
                }
                case 653 -> {
                    // Logs whether the top screen after photo mode is SharePhoto.ShareScreen.
                    log("share screen open: " + (mc.gui.screen()
                            instanceof SharePhoto.ShareScreen));
                    Screenshot.grab(mc.gameDirectory, "gbtest-19-share.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot share"));
                    /* next, press the Post button through its onPress */
                    phase = 654;
                    wait = 10;
                }
                case 654 -> {
                    // Finds the first child that is a Button whose label starts with "Post" and
                    // presses it by calling onPress with a key event; if none is found nothing is
                    // pressed.
                    var b = mc.gui.screen().children().stream()
                            .filter(c -> c instanceof net.minecraft.client.gui.components.Button
                                    && ((net.minecraft.client.gui.components.Button) c)
                                    .getMessage().getString().startsWith("Post"))
                            .findFirst();
                    b.ifPresent(c -> ((net.minecraft.client.gui.components.Button) c).onPress(
                            new net.minecraft.client.input.KeyEvent(257, 0, 0)));
                    phase = 655;
                    // Sixty ticks let the post result show before phase 655 captures it.
                    wait = 60;
                }
                case 655 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-20-share-posted.png",
                            mc.gameRenderer.mainRenderTarget(), 1,
                            m -> log("screenshot share result"));
                    mc.gui.setScreen(null);
                    log("DONE");
                    phase = 10;
                    mc.stop();
                }
                case 66 -> {
                    var g = GorilloGuide.guide;
                    // Drops the picked-up build where the view now points, then logs whether the
                    // moved finished build starts over or stays finished.
                    GorilloGuide.dropHere();
                    log("moved the finished build somewhere new: now on step "
                            + (g.stepIndex + 1) + ", finished " + g.finished);
                    log("DONE");
                    phase = 10;
                    mc.stop();
                }
                case 70 -> {
                    /* open the in-game builds browser and screenshot it */
                    mc.gui.setScreen(new BrowseScreen(null));
                    phase = 71;
                    // Two hundred ticks for the builds list to load before phase 71 reads it.
                    wait = 200; // time for the list to load
                }
                case 71 -> {
                    // Casts the top screen to BrowseScreen and logs its test state; another screen
                    // on top throws and ends the run through the catch.
                    log("browser: " + ((BrowseScreen) mc.gui.screen()).testState());
                    Screenshot.grab(mc.gameDirectory, "gbtest-8-browse.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot browse"));
                    phase = 711;
                    wait = 10;
                }
                case 711 -> {
                    /* walk the sort buttons and log the list each time */
                    var bs = (BrowseScreen) mc.gui.screen();
                    // The first sort switch is made with no log, and 60 ticks let its list load
                    // before phase 712 logs.
                    bs.testSort(1);
                    phase = 712;
                    wait = 60;
                }
                case 712 -> {
                    var bs = (BrowseScreen) mc.gui.screen();
                    // Logs sorts 1, 3 and 2 in a single tick, then returns to sort 1 and gives it
                    // 40 ticks for the trending screenshot.
                    log("sort " + bs.testSort(1));
                    log("sort " + bs.testSort(3));
                    log("sort " + bs.testSort(2));
                    /* and back to sort 1 for the trending shot */
                    bs.testSort(1);
                    phase = 713;
                    wait = 40;
                }
                case 713 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-8c-trending.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot trending"));
                    ((BrowseScreen) mc.gui.screen()).testSort(0);
                    phase = 72;
                    wait = 10;
                }
                case 72 -> {
                    /* -Dobvanor.selftest.mine checks the own-builds tab
                     * before opening the first build. */
                    if (Boolean.getBoolean("obvanor.selftest.mine")) {
                        ((BrowseScreen) mc.gui.screen()).testMine();
                        phase = 721;
                        wait = 60;
                    } else {
                        ((BrowseScreen) mc.gui.screen()).testOpenFirst();
                        phase = 73;
                        wait = 10;
                    }
                }
                case 721 -> {
                    // Logs the in-progress list, switches to the saved list, logs it too, then
                    // opens the first build.
                    log("browser in progress " + ((BrowseScreen) mc.gui.screen()).testMineState());
                    ((BrowseScreen) mc.gui.screen()).testSaved();
                    log("browser saved " + ((BrowseScreen) mc.gui.screen()).testMineState());
                    Screenshot.grab(mc.gameDirectory, "gbtest-8b-mine.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot mine"));
                    ((BrowseScreen) mc.gui.screen()).testOpenFirst();
                    phase = 73;
                    wait = 10;
                }
                case 73 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-9-browse-detail.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot detail"));
                    phase = 74;
                    wait = 10;
                }
                case 74 -> { /* from the detail page, open the pause screen */
                    // The pause screen is opened on top of the detail page.
                    mc.gui.setScreen(new net.minecraft.client.gui.screens.PauseScreen(true));
                    phase = 75;
                    wait = 20;
                }
                case 75 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-10-pause.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot pause"));
                    phase = 760;
                    wait = 10;
                    // Closed after the grab, so the next phase opens the co-op screen over the
                    // bare world.
                    mc.gui.setScreen(null);
                }
                case 760 -> {
                    mc.gui.setScreen(new CoopScreen(null));
                    phase = 770;
                    wait = 20;
                }
                case 770 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-10b-coop.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot coop"));
                    phase = 780;
                    wait = 5;
                }
                case 780 -> {
                    // Hosting starts a session and the co-op screen is reopened so the hosting
                    // state is what phase 790 captures.
                    Coop.host();
                    mc.gui.setScreen(new CoopScreen(null));
                    log("co-op hosting: active " + Coop.active() + ", code " + Coop.code());
                    phase = 790;
                    wait = 20;
                }
                case 790 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-10c-coop-host.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot coop host"));
                    // Leaves the session before the settings tabs, so later phases run without
                    // co-op.
                    Coop.leave(false);
                    // The second argument to SettingsScreen selects the tab; tab 3 is captured
                    // here and tab 1 in phase 810.
                    mc.gui.setScreen(new SettingsScreen(null, 3));
                    phase = 800;
                    wait = 20;
                }
                case 800 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-10d-account.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot account"));
                    mc.gui.setScreen(new SettingsScreen(null, 1));
                    phase = 810;
                    wait = 20;
                }
                case 810 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-10e-guide-tab.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot guide tab"));
                    mc.gui.setScreen(null);
                    // After the browser walk the run goes into the blind fill at phase 4 and
                    // continues the main flow from there.
                    phase = 4;
                    wait = 10;
                }
                case 81 -> { /* the options screen is up: capture it, then open tab 1 */
                    Screenshot.grab(mc.gameDirectory, "gbtest-5-settings.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot settings"));
                    // The settings tabs are captured in order: the default tab here, tab 1 after
                    // its picker is tested, then tab 2.
                    mc.gui.setScreen(new SettingsScreen(null, 1));
                    phase = 811;
                    wait = 20;
                }
                case 811 -> {
                    ((SettingsScreen) mc.gui.screen()).testPicker();
                    phase = 8111;
                    wait = 5;
                }
                case 8111 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-5b-settings-guide.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot settings guide"));
                    mc.gui.setScreen(new SettingsScreen(null, 2));
                    phase = 812;
                    wait = 20;
                }
                case 812 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-5c-settings-sound.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot settings sound"));
                    phase = 82;
                    wait = 10;
                }
                case 82 -> {
                    // Closes the last settings screen before logging the rotation made in phase 7
                    // and taking the rotated shot.
                    mc.gui.setScreen(null);
                    log("rotated: " + GorilloGuide.guide.rotation()
                            + ", bounds " + GorilloGuide.guide.bounds());
                    shot(mc, "gbtest-4-rotated.png");
                    phase = 83;
                    wait = 40;
                }
                case 83 -> {
                    /* pick the house up, move it, and take it back to place */
                    var g = GorilloGuide.guide;
                    // The placement text is saved before pickUp, so phase 84 can compare it with
                    // the placement after cancelMove.
                    movedFrom = java.util.Arrays.toString(g.placement());
                    GorilloGuide.pickUp(g);
                    // The view turns 120° while the build is picked up, so the moving placement
                    // differs from the saved one.
                    mc.player.setYRot(mc.player.getYRot() + 120); // moving while turning
                    phase = 84;
                    wait = 20;
                }
                case 84 -> {
                    var g = GorilloGuide.guide;
                    String moved = java.util.Arrays.toString(g.placement());
                    shot(mc, "gbtest-7-moving.png");
                    // cancelMove undoes the move; the log compares the placement before, during
                    // and after, and whether the guide is still placing.
                    GorilloGuide.cancelMove(g);
                    log("move undo: was " + movedFrom + ", while moving " + moved
                            + ", after Backspace " + java.util.Arrays.toString(g.placement())
                            + ", placing " + g.placing);
                    // Phase 9 then checks materials and rejoining.
                    phase = 9;
                    wait = 20;
                }
                case 91 -> {
                    var g = GorilloGuide.guide;
                    // Logs whether forgetWorld followed by the restore brought back the guide on
                    // the same step and placement.
                    log("rejoined: " + (g == null ? "NOT restored"
                            : "restored on step " + (g.stepIndex + 1)
                            + " (was " + (savedStep + 1) + "), placement "
                            + java.util.Arrays.toString(g.placement()) + " (was " + savedPlace + ")"));
                    // When co-op is active the session size and guide step are logged too; a null
                    // guide shows step -1.
                    if (Coop.active()) log("co-op: " + Coop.people()
                            + " in session, guide on step "
                            + (GorilloGuide.guide == null ? -1 : GorilloGuide.guide.stepIndex + 1));
                    log("DONE");
                    phase = 10;
                    mc.stop();
                }
                case 190 -> {
                    /* paste the build, then undo it. Creative is on, so the
                     * game master check holds. */
                    var g = GorilloGuide.guide;
                    // Logs the build's own paste permission and whether the player can use game
                    // master blocks, before overriding the former.
                    log("paste: allowed by the website " + g.canPaste
                            + ", game master " + mc.player.canUseGameMasterBlocks());
                    /* allow the paste even when the build does not */
                    g.canPaste = true;
                    // Pressing paste twice in one tick checks that a second press does not paste
                    // again.
                    Paste.pressed();
                    Paste.pressed(); // a repeat must not paste again
                    phase = 191;
                    // Eighty ticks let the paste finish and the guide react before phase 191 reads
                    // it.
                    wait = 80;
                }
                case 191 -> {
                    var g = GorilloGuide.guide;
                    log("after paste: guide on step " + (g.stepIndex + 1)
                            + " of " + g.steps.size() + ", finished " + g.finished
                            + ", wrong " + g.wrongCount);
                    shot(mc, "gbtest-17-paste.png");
                    // Undo is called after the screenshot so the pasted build is in the picture.
                    Paste.undo();
                    phase = 192;
                    wait = 40;
                }
                case 192 -> {
                    var g = GorilloGuide.guide;
                    // The middle finished cell is used: with 10 finished cells, index 5.
                    int[] c0 = g.finishedCells().get(g.finishedCells().size() / 2);
                    log("after undo: guide on step " + (g.stepIndex + 1)
                            + ", a build cell holds "
                            + mc.level.getBlockState(g.worldPos(c0)).getBlock());
                    phase = 10;
                    mc.stop();
                }
                // One arm serves two passes: phase 900 looks for a sideways log and phase 902 for
                // stairs, each moving the guide to that step and the player to look at the cell.
                case 900, 902 -> {
                    /* go to a step with a sideways log (900) or stairs (902)
                     * and look at the arrow on it. */
                    var g = GorilloGuide.guide;
                    boolean logs = phase == 900;
                    // Only the log pass first logs each step that has a two-block target
                    // (Guide.secondHalf) with its cell count and placements.
                    if (logs) for (var s : g.steps) for (int[] c : s.cells) {
                        var t = g.target(c);
                        if (t != null && Guide.secondHalf(t)) {
                            log("two-block step: " + t.getBlock()
                                    + " cells " + s.cells.length + ", placements "
                                    + g.placements(s));
                            // break leaves only the cell loop, so each step with such a target is
                            // logged at most once and the step loop goes on.
                            break;
                        }
                    }
                    int found = -1;
                    int[] cell = null;
                    for (int i = 0; i < g.steps.size() && found < 0; i++) {
                        var s = g.steps.get(i);
                        if (s.kind != Guide.Kind.PLACE) continue;
                        for (int[] c : s.cells) {
                            var t = g.target(c);
                            if (t == null) continue;
                            // A sideways log is one with an AXIS property other than Y; the stairs
                            // pass matches any StairBlock.
                            boolean hit = logs
                                    ? t.hasProperty(BlockStateProperties.AXIS)
                                        && t.getValue(BlockStateProperties.AXIS) != Direction.Axis.Y
                                    : t.getBlock() instanceof net.minecraft.world.level.block.StairBlock;
                            if (hit) { found = i; cell = c; break; }
                        }
                    }
                    // No match in the log pass moves straight to the stairs pass; no match in the
                    // stairs pass ends the run.
                    if (found < 0) {
                        log("arrows: no " + (logs ? "sideways log" : "stairs") + " step");
                        phase = logs ? 902 : 10;
                        if (!logs) mc.stop();
                        return;
                    }
                    g.go(found, true);
                    // The point looked at is the middle of the cell's top face: its centre raised
                    // 0.49.
                    Vec3 t = Vec3.atCenterOf(g.worldPos(cell)).add(0, 0.49, 0);
                    // The eye sits 2.2 blocks off in x, 1.6 in z and 1.4 above that point.
                    Vec3 eye = t.add(2.2, 1.4, 1.6);
                    Vec3 d = t.subtract(eye);
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                    float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                            Math.sqrt(d.x * d.x + d.z * d.z)));
                    // The server teleport below takes the feet position, so the eye height is
                    // taken off the eye point.
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    // Flying is set on both client and server so the player stays at the
                    // viewpoint.
                    mc.player.getAbilities().flying = true;
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
                        }
                    });
                    log("arrows: step " + (found + 1) + " " + g.target(cell));
                    // Moves 900 to 901 and 902 to 903, the matching screenshot phases.
                    phase += 1;
                    wait = 30;
                }
                case 901, 903 -> {
                    // Logs which ghost block the crosshair is on and its label text, or "nothing".
                    var aim = GhostPick.aimed(mc, GorilloGuide.guide);
                    log("arrows: aimed at " + (aim == null ? "nothing"
                            : aim.target() + " label " + GhostLabel.describe(aim.target())));
                    // The chat is cleared so earlier messages do not appear in the arrow shot.
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory,
                            phase == 901 ? "gbtest-30-log-arrow.png" : "gbtest-31-stair-arrow.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot arrows"));
                    // After the log shot the stairs pass runs; after the stairs shot the run ends.
                    if (phase == 901) { phase = 902; wait = 10; return; }
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                // Phase 910 finds the first CLEAR step, moves the guide there and sets the player
                // to look at its first cell.
                case 910 -> {
                    /* go to the first dig step and look at its first cell */
                    var g = GorilloGuide.guide;
                    int found = -1;
                    for (int i = 0; i < g.steps.size() && found < 0; i++)
                        if (g.steps.get(i).kind == Guide.Kind.CLEAR) found = i;
                    if (found < 0) {
                        log("dig: no dig step");
                        phase = 10;
                        mc.stop();
                        return;
                    }
                    g.go(found, true);
                    // The first cell of the dig step is taken as the one to look at.
                    int[] cell = g.steps.get(found).cells[0];
                    Vec3 t = Vec3.atCenterOf(g.worldPos(cell)).add(0, 0.49, 0);
                    Vec3 eye = t.add(1.8, 1.6, 1.4);
                    Vec3 d = t.subtract(eye);
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                    float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                            Math.sqrt(d.x * d.x + d.z * d.z)));
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    mc.player.getAbilities().flying = true;
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
                        }
                    });
                    phase = 911;
                    wait = 30;
                }
                // Phase 911 logs with the original block, 912 after it became coal ore, 913 after
                // it became an oak log; each logs the label, the looked-at block and whether the
                // first dig cell counts as done.
                case 911, 912, 913 -> {
                    /* the same aim, read again after the looked-at block is
                     * turned to coal ore and then to an oak log */
                    log("dig: label showing " + GhostLabel.showing
                            + ", looking at " + (mc.hitResult instanceof BlockHitResult bh
                            ? mc.level.getBlockState(bh.getBlockPos()) : "nothing")
                            + ", first dig block done " + GorilloGuide.guide.cellDone(
                            mc.level, GorilloGuide.guide.step(), GorilloGuide.guide.step().cells[0])
                            + " (" + mc.level.getBlockState(
                            GorilloGuide.guide.worldPos(GorilloGuide.guide.step().cells[0])).getBlock() + ")");
                    mc.gui.hud.getChat().clearMessages(false);
                    // The name is chosen by phase - 911: 911 gives the dig shot, 912 the mine
                    // shot, 913 the chop shot.
                    String[] names = {"gbtest-32-dig.png", "gbtest-32b-mine.png",
                            "gbtest-32c-chop.png"};
                    Screenshot.grab(mc.gameDirectory, names[phase - 911],
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot dig"));
                    if (phase == 913) { phase = 10; wait = 20; mc.stop(); return; }
                    // The block under the crosshair is replaced, coal ore after 911 and oak log
                    // after 912, for the next reading.
                    if (mc.hitResult instanceof BlockHitResult bh) {
                        var next = phase == 911 ? Blocks.COAL_ORE.defaultBlockState()
                                : Blocks.OAK_LOG.defaultBlockState();
                        BlockPos at = bh.getBlockPos();
                        mc.getSingleplayerServer().execute(() ->
                                mc.getSingleplayerServer().overworld().setBlock(at, next, 18));
                    }
                    phase += 1;
                    wait = 20;
                }
                // Phase 920 fills the first step's cells with their targets, moves the guide to
                // the second step and looks at its second cell.
                case 920 -> {
                    /* build the first step, go to the second and look at it */
                    var g = GorilloGuide.guide;
                    var level = mc.getSingleplayerServer().overworld();
                    var first = g.steps.get(0);
                    mc.getSingleplayerServer().execute(() -> {
                        for (int[] c : first.cells)
                            level.setBlock(g.worldPos(c), g.target(c), 18);
                    });
                    g.go(1, true);
                    Vec3 t = Vec3.atCenterOf(g.worldPos(g.steps.get(1).cells[1]));
                    // The eye is set 3.5 blocks off in x, 1.2 up and 0.3 in z, almost side-on to
                    // the cell.
                    Vec3 eye = t.add(3.5, 1.2, 0.3);
                    Vec3 d = t.subtract(eye);
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                    float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                            Math.sqrt(d.x * d.x + d.z * d.z)));
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    mc.player.getAbilities().flying = true;
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
                        }
                    });
                    phase = 921;
                    wait = 30;
                }
                case 921 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-33-signs.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot signs"));
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                case 930 -> {
                    // The guide stops following before the village opens, so the village run
                    // starts without the current build.
                    GorilloGuide.stopFollowing();
                    Village.open("00000000-0000-0000-0000-000000000001");
                    phase = 931;
                    wait = 60;
                }
                case 931 -> {
                    var v = Village.active;
                    // A null active village after the 60-tick wait means it did not load; this is
                    // logged and the run ends.
                    if (v == null) { log("village: did not load"); phase = 10; mc.stop(); return; }
                    /* place the village where the crosshair lands, then look
                     * down on it from above. */
                    mc.player.setXRot(60);
                    // The village rotation comes from obvanor.selftest.vrot, default 0.
                    v.vrot = Integer.getInteger("obvanor.selftest.vrot", 0);
                    v.followCrosshair(mc);
                    // Clearing placing fixes the village where it is before it is saved and
                    // logged.
                    v.placing = false;
                    Village.save();
                    log("village: " + v.name + " with " + v.items.size()
                            + " plots, " + v.paths.size() + " path cells, at "
                            + v.ax + "," + v.gy + "," + v.az);
                    var id = mc.player.getUUID();
                    // The viewpoint is 26 blocks above the anchor and 22 on the positive-z side,
                    // teleported with yaw 180 and pitch 50 to look back over the village.
                    Vec3 eye = new Vec3(v.ax + 1, v.gy + 26, v.az + 22);
                    mc.player.getAbilities().flying = true;
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(eye.x, eye.y, eye.z, 180, 50);
                        }
                    });
                    phase = 932;
                    wait = 30;
                }
                case 932 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-34-village.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot village"));
                    /* build the first plot */
                    Village.active.build(1);
                    phase = 933;
                    wait = 60;
                }
                case 933, 935 -> {
                    var g = GorilloGuide.guide;
                    var v = Village.active;
                    // k is the plot index checked: 1 in phase 933 and 2 in phase 935.
                    int k = phase == 933 ? 1 : 2;
                    if (g == null) { log("village: no guide for plot " + k); phase = 10; mc.stop(); return; }
                    // Logs the plot box and the guide bounds side by side, so a guide that is off
                    // its plot shows in the numbers.
                    var plot = v.box(v.items.get(k));
                    var gb = g.bounds();
                    log("village plot " + k + ": plot x " + (int) plot.minX + ".."
                            + (int) plot.maxX + " z " + (int) plot.minZ + ".." + (int) plot.maxZ
                            + " | guide x " + (int) gb.minX + ".." + (int) gb.maxX
                            + " z " + (int) gb.minZ + ".." + (int) gb.maxZ
                            + " y " + (int) gb.minY + ", previewing " + g.previewing
                            + ", plot index " + g.villageIndex);
                    if (phase == 933) {
                        mc.gui.hud.getChat().clearMessages(false);
                        Screenshot.grab(mc.gameDirectory, "gbtest-35-village-plot.png",
                                mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot plot"));
                        /* then switch to the second plot */
                        GorilloGuide.stopFollowing();
                        // The local v is put back as the active village after stopFollowing,
                        // before the second plot is built from it.
                        Village.active = v;
                        v.build(2);
                        phase = 935;
                        wait = 60;
                        return;
                    }
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                // Phase 940 finds the first step whose beat is "path" or "till" and looks at its
                // first cell.
                case 940 -> {
                    /* go to the first path or till step and look at its first cell */
                    var g = GorilloGuide.guide;
                    int found = -1;
                    for (int i = 0; i < g.steps.size() && found < 0; i++) {
                        var b = g.steps.get(i).beat;
                        if ("path".equals(b) || "till".equals(b)) found = i;
                    }
                    if (found < 0) { log("path: no path step"); phase = 10; mc.stop(); return; }
                    g.go(found, true);
                    int[] cell = g.steps.get(found).cells[0];
                    Vec3 t = Vec3.atCenterOf(g.worldPos(cell)).add(0, 0.49, 0);
                    Vec3 eye = t.add(2.2, 1.7, 1.6);
                    Vec3 d = t.subtract(eye);
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                    float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                            Math.sqrt(d.x * d.x + d.z * d.z)));
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    mc.player.getAbilities().flying = true;
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
                        }
                    });
                    log("path: step " + (found + 1) + " beat "
                            + g.steps.get(found).beat + ", " + g.steps.get(found).cells.length + " cells");
                    phase = 941;
                    wait = 30;
                }
                case 941 -> {
                    log("path: label showing " + GhostLabel.showing);
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-34-path.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot path"));
                    /* turn this cell to stone and look again */
                    var g2 = GorilloGuide.guide;
                    BlockPos at = g2.worldPos(g2.step().cells[0]);
                    mc.getSingleplayerServer().execute(() ->
                            mc.getSingleplayerServer().overworld().setBlock(at, Blocks.STONE.defaultBlockState(), 18));
                    phase = 942;
                    wait = 20;
                }
                case 942 -> {
                    var g = GorilloGuide.guide;
                    // needsDirtCount reports how many of the step's cells need dirt now that the
                    // cell is stone.
                    log("path: on stone, needs dirt " + g.needsDirtCount(mc.level, g.step())
                            + ", label showing " + GhostLabel.showing);
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-34b-pathstone.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot path stone"));
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                // Phase 950 finds the first PLACE step whose first cell's target is a crafting
                // table, goes there, and sets up a hand placement; 952 places and 951 reports.
                case 950 -> {
                    /* go to a crafting table step and place the table by hand */
                    var g = GorilloGuide.guide;
                    int found = -1;
                    for (int i = 0; i < g.steps.size() && found < 0; i++) {
                        var st = g.steps.get(i);
                        if (st.kind != Guide.Kind.PLACE || st.cells.length == 0) continue;
                        var t = g.target(st.cells[0]);
                        if (t != null && t.is(Blocks.CRAFTING_TABLE)) found = i;
                    }
                    if (found < 0) { log("craft: no crafting table step"); phase = 10; mc.stop(); return; }
                    g.go(found, true);
                    BlockPos at = g.worldPos(g.steps.get(found).cells[0]);
                    /* put a crafting table in the selected slot */
                    craftAt = at;
                    craftStep = found;
                    var inv = mc.player.getInventory();
                    // Putting the table in the selected slot lets useItemOn in phase 952 place it
                    // from the main hand.
                    inv.setItem(inv.getSelectedSlot(), new ItemStack(Items.CRAFTING_TABLE));
                    /* and send it to the server's inventory too */
                    mc.gameMode.handleCreativeModeItemAdd(
                            inv.getItem(inv.getSelectedSlot()), InventoryMenu.USE_ROW_SLOT_START + inv.getSelectedSlot());
                    // Only the server player is moved here, with yaw 0 and pitch 45; phase 952
                    // builds its own hit result, so the client's aim does not matter.
                    Vec3 eye = Vec3.atCenterOf(at).add(1.5, 1.2, 1.5);
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, 0, 45);
                        }
                    });
                    // Phase 952 places the table and then hands over to 951 for the report.
                    phase = 952;
                    wait = 20;
                }
                case 951 -> {
                    /* compare the placed block with the target, and log how the
                     * guide judges the cell. */
                    var g = GorilloGuide.guide;
                    var st = g.steps.get(craftStep);
                    int[] c = st.cells[0];
                    // Compares the world's block at the cell with the target block, by class,
                    // registry key and identity, and logs how the guide judges that cell.
                    var w = mc.level.getBlockState(craftAt);
                    var t = g.target(c);
                    log("craft: world " + w + " (" + w.getBlock().getClass().getName()
                            + ", id " + BuiltInRegistries.BLOCK.getKey(w.getBlock()) + ")");
                    log("craft: target " + t + " (" + t.getBlock().getClass().getName()
                            + "), same block " + (w.getBlock() == t.getBlock())
                            + ", Blocks.CRAFTING_TABLE same " + (Blocks.CRAFTING_TABLE == w.getBlock()));
                    log("craft: done " + g.cellDone(mc.level, st, c)
                            + ", wrong " + g.cellWrong(mc.level, st, c)
                            + ", wrongCount " + g.wrongCount
                            + ", strays " + g.strays.size()
                            + ", step now " + (g.stepIndex + 1));
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                case 952 -> {
                    /* use the item on the top face of the block below the cell */
                    BlockPos below = craftAt.below();
                    var hit = new net.minecraft.world.phys.BlockHitResult(
                            Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false);
                    // useItemOn goes through the client's game mode, as a click from the player
                    // would; its result is logged.
                    var res = mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
                    log("craft: placed by hand: " + res);
                    phase = 951;
                    wait = 30;
                }
                // Phase 960 finds the first step with beat "books", goes there and keeps its index
                // in craftStep.
                case 960 -> {
                    /* go to the books step, then skip past it */
                    var g = GorilloGuide.guide;
                    int found = -1;
                    for (int i = 0; i < g.steps.size() && found < 0; i++)
                        if ("books".equals(g.steps.get(i).beat)) found = i;
                    if (found < 0) { log("skip: no books step"); phase = 10; mc.stop(); return; }
                    g.go(found, true);
                    craftStep = found;
                    phase = 961;
                    wait = 20;
                }
                case 961 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-35-skip.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot skip"));
                    /* jump to the step after the books step */
                    var g = GorilloGuide.guide;
                    // Jumping one step past the books step checks whether skipping it raises the
                    // wrong count logged in phase 962.
                    g.go(craftStep + 1, true);
                    phase = 962;
                    wait = 20;
                }
                case 962 -> {
                    var g = GorilloGuide.guide;
                    log("skip: now on step " + (g.stepIndex + 1) + " (books was "
                            + (craftStep + 1) + "), wrong " + g.wrongCount);
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                // Phase 970 serves the frame step and phase 972 the frame item step: the guide
                // goes to the first step with that beat and the player looks at the entity's cell.
                case 970, 972 -> {
                    /* go to the item frame step (970), or the frame item step
                     * (972), and look at where the frame goes. */
                    var g = GorilloGuide.guide;
                    String want = phase == 970 ? "frame" : "frameitem";
                    int found = -1;
                    for (int i = 0; i < g.steps.size() && found < 0; i++)
                        if (want.equals(g.steps.get(i).beat)) found = i;
                    if (found < 0) { log("frame: no " + want + " step"); phase = 10; mc.stop(); return; }
                    g.go(found, true);
                    // Only the frame pass records its step; the frame item pass at 972 runs after
                    // 975 has finished with frameStep.
                    if (phase == 970) frameStep = found;
                    var o = g.steps.get(found).entity;
                    // The entity record's x, y and z are turned into a world position the same way
                    // block cells are.
                    BlockPos p = g.worldPos(new int[]{o.get("x").getAsInt(),
                            o.get("y").getAsInt(), o.get("z").getAsInt(), 0});
                    Vec3 t = Vec3.atCenterOf(p);
                    // The player looks at the frame's cell from 2.5 blocks off in x and z and 1
                    // above.
                    Vec3 eye = t.add(2.5, 1.0, 2.5);
                    Vec3 d = t.subtract(eye);
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
                    float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                            Math.sqrt(d.x * d.x + d.z * d.z)));
                    Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
                    var id = mc.player.getUUID();
                    mc.getSingleplayerServer().execute(() -> {
                        var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                        if (sp != null) {
                            sp.getAbilities().flying = true;
                            sp.onUpdateAbilities();
                            sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
                        }
                    });
                    // 970 goes to 971 and 972 to 973, the matching screenshot phases.
                    phase += 1;
                    wait = 40;
                }
                case 971, 973 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    String name = phase == 971 ? "gbtest-36-frame.png" : "gbtest-36b-frameitem.png";
                    Screenshot.grab(mc.gameDirectory, name,
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot " + name));
                    // The frame item shot ends the run; the frame shot goes on to test frames
                    // placed in the wrong and right cells.
                    if (phase == 973) { phase = 10; wait = 20; mc.stop(); return; }
                    /* put a frame in a neighbouring cell instead of the target
                     * one, and see whether it counts. */
                    var g2 = GorilloGuide.guide;
                    var o = g2.step().entity;
                    BlockPos p = g2.worldPos(new int[]{o.get("x").getAsInt(),
                            o.get("y").getAsInt(), o.get("z").getAsInt(), 0});
                    Direction f = g2.turn(Direction.byName(o.get("facing").getAsString()));
                    frameAt = p;
                    frameFacing = f;
                    /* the neighbour is on the clockwise side of a horizontal
                     * facing, east otherwise */
                    BlockPos side = f.getAxis().isHorizontal()
                            ? p.relative(f.getClockWise()) : p.east();
                    mc.getSingleplayerServer().execute(() -> {
                        var lv = mc.getSingleplayerServer().overworld();
                        /* give the frames a block to hang on */
                        lv.setBlock(p.relative(f.getOpposite()), Blocks.STONE.defaultBlockState(), 3);
                        lv.setBlock(side.relative(f.getOpposite()), Blocks.STONE.defaultBlockState(), 3);
                        // addFreshEntity's result shows whether the neighbour frame was actually
                        // added.
                        log("frame: next-door frame added " + lv.addFreshEntity(new ItemFrame(lv, side, f)));
                    });
                    phase = 974;
                    wait = 6;
                }
                case 974 -> {
                    var g = GorilloGuide.guide;
                    // The guide should not count a frame in the neighbouring cell as done.
                    log("frame: one on the block next door counts "
                            + g.cellDone(mc.level, g.step(), g.step().cells[0]));
                    /* now put one in the right place */
                    BlockPos p = frameAt;
                    Direction f = frameFacing;
                    mc.getSingleplayerServer().execute(() -> {
                        var lv = mc.getSingleplayerServer().overworld();
                        lv.addFreshEntity(new ItemFrame(lv, p, f));
                    });
                    phase = 975;
                    wait = 6;
                }
                case 975 -> {
                    var g = GorilloGuide.guide;
                    // The frame step is judged through frameStep, because the guide may already
                    // have moved on once the frame counts.
                    var fs = g.steps.get(frameStep);
                    log("frame: one in the right place counts "
                            + g.cellDone(mc.level, fs, fs.cells[0])
                            + " (guide now on step " + (g.stepIndex + 1)
                            + ", " + g.step().beat + ")");
                    // Lists the client's frames within 3 blocks of the target with their positions
                    // and facings, next to the wanted ones.
                    for (var fr : mc.level.getEntitiesOfClass(ItemFrame.class,
                            new AABB(frameAt).inflate(3)))
                        log("frame: client frame at " + fr.getPos()
                                + " facing " + fr.getDirection() + "; want " + frameAt
                                + " facing " + frameFacing + ", cell " + g.worldPos(g.step().cells[0]));
                    // All frames near the target are removed on the server, so the frame item pass
                    // at 972 starts without them.
                    mc.getSingleplayerServer().execute(() -> {
                        for (var fr : mc.getSingleplayerServer().overworld()
                                .getEntitiesOfClass(ItemFrame.class, new AABB(frameAt).inflate(3)))
                            fr.discard();
                    });
                    phase = 972;
                    wait = 10;
                }
                // Phase 980 puts three cobblestone blocks one above the surface level at x 2, 4
                // and 6 and z 3, then 981 surveys the site.
                case 980 -> {
                    /* put three cobblestone blocks on the site and survey it */
                    var g = GorilloGuide.guide;
                    // Going to step 0 runs the survey from the start of the build.
                    g.go(0, true);
                    List<BlockPos> put = new ArrayList<>();
                    for (int k = 0; k < 3; k++)
                        put.add(g.worldPos(new int[]{2 + k * 2, g.surfaceY + 1, 3, 0}));
                    clearPut = put;
                    mc.getSingleplayerServer().execute(() -> {
                        for (BlockPos q : put)
                            mc.getSingleplayerServer().overworld()
                                    .setBlock(q, Blocks.COBBLESTONE.defaultBlockState(), 3);
                    });
                    phase = 981;
                    wait = 20;
                }
                case 981 -> {
                    var g = GorilloGuide.guide;
                    // strays and holes are emptied first, so the survey counts only what it finds
                    // now.
                    g.strays.clear();
                    g.holes.clear();
                    // survey returns the in-the-way count in [0] and the hole count in [1]; the
                    // guide is put into clearing mode when their sum is above zero.
                    int[] site = g.survey(mc.level);
                    g.clearing = site[0] + site[1] > 0;
                    // clearTotal takes the stray count found by the survey.
                    g.clearTotal = g.strays.size();
                    log("clear: in the way " + site[0] + ", holes " + site[1]
                            + ", clearing " + g.clearing);
                    phase = 982;
                    wait = 20;
                }
                case 982 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-37-clear.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot clear"));
                    /* remove the blocks again */
                    mc.getSingleplayerServer().execute(() -> {
                        for (BlockPos q : clearPut)
                            mc.getSingleplayerServer().overworld()
                                    .setBlock(q, Blocks.AIR.defaultBlockState(), 3);
                    });
                    phase = 983;
                    wait = 40;
                }
                case 983 -> {
                    var g = GorilloGuide.guide;
                    log("clear: after removing them, clearing " + g.clearing
                            + ", strays " + g.strays.size() + ", on step " + (g.stepIndex + 1));
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                case 990 -> {
                    /* the browser cards, the materials preview and the
                     * exterior popup */
                    mc.gui.setScreen(new BrowseScreen(null));
                    phase = 991;
                    // One hundred sixty ticks let the browser cards load before they are captured.
                    wait = 160;
                }
                case 991 -> {
                    mc.gui.hud.getChat().clearMessages(false);
                    Screenshot.grab(mc.gameDirectory, "gbtest-38-cards.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot cards"));
                    // The materials preview screen opens over the browser, given a build slug and
                    // its display title.
                    mc.gui.setScreen(new MaterialsPreviewScreen(mc.gui.screen(),
                            "small-spruce-house", "Small Spruce House"));
                    phase = 992;
                    wait = 60;
                }
                case 992 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-38b-matprev.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot matprev"));
                    // The exterior popup is opened by hand for the current guide, so its picture
                    // can be captured without finishing the build.
                    mc.gui.setScreen(new ExteriorDoneScreen(GorilloGuide.guide));
                    phase = 993;
                    wait = 60;
                }
                case 993 -> {
                    Screenshot.grab(mc.gameDirectory, "gbtest-39-exterior-pic.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot exterior pic"));
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                case 1000 -> { /* start the orbit, let it play, read the frames */
                    // The callback logs, when the orbit finishes, whether the camera is back on
                    // the player.
                    Orbit.start(GorilloGuide.guide, mc,
                            () -> log("orbit: finished, camera back on player "
                                    + (mc.getCameraEntity() == mc.player)));
                    phase = 1001;
                    wait = 30;
                }
                // Two readings 35 ticks apart, 1001 then 1002, each logging the camera entity, its
                // rotation and eye position and the orbit frame, and taking a shot.
                case 1001, 1002 -> {
                    String name = phase == 1001 ? "gbtest-40-orbit-a.png" : "gbtest-40-orbit-b.png";
                    log("orbit: active " + Orbit.active() + ", camera "
                            + mc.getCameraEntity().getClass().getSimpleName()
                            + " ent rot " + mc.getCameraEntity().getYRot() + "/" + mc.getCameraEntity().getXRot()
                            + " ent at " + mc.getCameraEntity().getEyePosition()
                            + " frame " + java.util.Arrays.toString(Orbit.frame()));
                    Screenshot.grab(mc.gameDirectory, name,
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot " + name));
                    phase += 1;
                    wait = 35;
                }
                case 1003 -> { // let it finish its loop, then confirm it handed the camera back
                    phase = 1004;
                    wait = 60;
                }
                case 1004 -> {
                    // Confirms the orbit is no longer active after its loop.
                    log("orbit: after, active " + Orbit.active());
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                // Logs whether the finished build came back after rejoining and whether the
                // celebration count changed, which would mean it celebrated again.
                case 1010 -> { /* rejoined a build that was already finished */
                    var g = GorilloGuide.guide;
                    log("rejoin finished build: restored " + (g != null)
                            + ", finished " + (g != null && g.finished)
                            + ", celebrations " + celebratedBefore + " -> " + GorilloGuide.celebrations);
                    phase = 10;
                    wait = 20;
                    mc.stop();
                }
                case 6529 -> { // photo mode with the zoom applied
                    // Photo mode is captured with the zoom from phase 65; pressing the key again
                    // leads to the share screen checked in phase 653.
                    Screenshot.grab(mc.gameDirectory, "gbtest-19a-photo-mode.png",
                            mc.gameRenderer.mainRenderTarget(), 1, m -> log("screenshot photo mode"));
                    SharePhoto.pressed();
                    phase = 653;
                    wait = 40;
                }
                // Phase 10, and any number with no arm, does nothing; this is where a finished run
                // idles while the game stops.
                default -> { }
            }
        } catch (Exception e) {
            // The failing phase is logged before the stack trace.
            log("FAILED in phase " + phase + ": " + e);
            e.printStackTrace();
            // Phase 10 keeps later ticks idle while the game stops.
            phase = 10;
            mc.stop();
        }
    }

    /**
     * One tick of the easy-place pass: ends it when done, passes or fills steps it does not place,
     * and otherwise works on one unfinished cell of a PLACE step. For that cell it moves the
     * server player to a viewpoint on one call and clicks on later calls; after three clicks fail
     * it logs the miss and sets the block from the server.
     */
    private static void easyTick(Minecraft mc) {
        var g = GorilloGuide.guide;
        var s = g.step();
        // The pass ends at BUILD_TO, when the guide is finished, or when there is no step; it logs
        // the totals and up to the stored misses, shoots, and hands back to phase 5.
        if (g.stepIndex >= BUILD_TO || g.finished || s == null) {
            log("easy place: " + easyPlaced + " placed, " + easyFailed + " could not be, guide on step "
                    + (g.stepIndex + 1) + " (" + g.status.done + "/" + g.status.total + ")");
            for (String b : easyBad) log("  easy place miss: " + b);
            shot(mc, "gbtest-6-easy.png");
            phase = 5;
            wait = 40;
            return;
        }
        // A milestone's popup is closed and the guide moved on, as in phase 5.
        if (s.kind == Guide.Kind.MILESTONE) {
            mc.gui.setScreen(null);
            g.go(g.stepIndex + 1, false);
            wait = 10;
            return;
        }
        if (s.kind != Guide.Kind.PLACE) {
            // Entity and goto steps have nothing to place and are passed.
            if (s.kind == Guide.Kind.ENTITY || s.kind == Guide.Kind.GOTO) {
                g.go(g.stepIndex + 1, false);
                wait = 5;
                return;
            }
            /* other non-placement steps: fill them in blind (clear to air,
             * scaffold as dirt), so easy place only handles PLACE steps. */
            ServerLevel level = mc.getSingleplayerServer().overworld();
            mc.getSingleplayerServer().execute(() -> {
                for (int[] c : s.cells) {
                    var t = s.kind == Guide.Kind.CLEAR ? Blocks.AIR.defaultBlockState()
                            : s.kind == Guide.Kind.SCAFFOLD ? Blocks.DIRT.defaultBlockState()
                            : g.target(c);
                    if (t != null) level.setBlock(g.worldPos(c), t, 18);
                }
            });
            wait = 20;
            return;
        }
        int[] cell = null;
        // Picks the first cell of the step that is not done and has a target.
        for (int[] c : s.cells) if (!g.cellDone(mc.level, s, c) && g.target(c) != null) { cell = c; break; }
        // With every cell done the pass waits 5 ticks for the guide to move to the next step.
        if (cell == null) { wait = 5; return; }
        BlockPos p = g.worldPos(cell);
        /* if the same cell is tried more than three times it is being missed:
         * count it and log what the client and server have there. */
        long key = p.asLong();
        // A new cell resets the attempt count.
        if (key != easyCell) { easyCell = key; easyTries = 0; }
        // The move tick is uncounted, so tries go 1 (move, back to 0), then 1, 2 and 3 with a
        // click each; the fifth visit reaches 4 and counts the cell as failed.
        if (++easyTries > 3) {
            easyFailed++;
            var t = g.target(cell);
            // The miss line is kept only while fewer than 25 lines are stored; it records the
            // target, what the client world holds and EasyPlace.why.
            if (easyBad.size() < 25)
                easyBad.add("step " + (g.stepIndex + 1) + " " + t + " -> world has "
                        + mc.level.getBlockState(p) + " | " + EasyPlace.why);
            /* for a block with a facing, log the block behind it too */
            if (t.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                // For a facing block, the block behind it is read on client and server, since what
                // sits behind can affect such a placement.
                BlockPos back = p.relative(t.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
                var cb = mc.level.getBlockState(back);
                var sb = mc.getSingleplayerServer().overworld().getBlockState(back);
                easyBad.add("   behind it " + back.toShortString() + ": client " + cb + " server " + sb);
            }
            /* then set it from the server side and move on */
            mc.getSingleplayerServer().execute(() ->
                    mc.getSingleplayerServer().overworld().setBlock(p, t, 18));
            wait = 6;
            return;
        }
        Vec3 t = Vec3.atCenterOf(p);
        /* search for a spot with free room for the eye and the feet from
         * which the crosshair lands on this very block. */
        Vec3 eye = null;
        // The client player's position and rotation are saved, because the search below moves and
        // turns it to test each candidate.
        Vec3 keepPos = mc.player.position();
        float keepYaw = mc.player.getYRot(), keepPitch = mc.player.getXRot();
        // Tries 4 heights (0, 1.4, -1.2, 2.2 above the target) × 2 radii (2.4, 3.3) × 16 angles
        // 22.5° apart: up to 128 candidates, nearest-level ones first.
        spotSearch:
        for (double h : new double[]{0, 1.4, -1.2, 2.2})
            for (double r : new double[]{2.4, 3.3})
                for (int a = 0; a < 16; a++) {
                    double ang = a * Math.PI / 8;
                    Vec3 c = t.add(Math.cos(ang) * r, h, Math.sin(ang) * r);
                    // A candidate is skipped unless both the eye block and the block 1.62 below,
                    // where the feet would be, are air.
                    if (!mc.level.getBlockState(BlockPos.containing(c)).isAir()
                            || !mc.level.getBlockState(BlockPos.containing(c.subtract(0, 1.62, 0))).isAir()) continue;
                    Vec3 d = t.subtract(c);
                    // The client player is put at the candidate and aimed at the target, and pick
                    // refreshes the hit result for that view.
                    mc.player.setPos(c.x, c.y - mc.player.getEyeHeight(), c.z);
                    mc.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                    mc.player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
                    pick(mc);
                    var aim = GhostPick.aimed(mc, g);
                    // A candidate is accepted only when the aimed ghost is this very cell, not one
                    // in front of it.
                    if (aim != null && aim.pos().equals(p)) { eye = c; break spotSearch; }
                }
        // Restores the saved position and rotation, so the search leaves no trace; the server
        // teleport below moves the player for real.
        mc.player.setPos(keepPos.x, keepPos.y, keepPos.z);
        mc.player.setYRot(keepYaw);
        mc.player.setXRot(keepPitch);
        // Without a good candidate the eye goes 2.4 above the cell centre, looking down on it.
        if (eye == null) eye = t.add(0, 2.4, 0); // fall back to looking straight down on it
        Vec3 d = t.subtract(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y,
                Math.sqrt(d.x * d.x + d.z * d.z)));
        /* teleport the server player to the spot, only once per cell, and
         * give it a few ticks to land before clicking. */
        Vec3 feet = eye.subtract(0, mc.player.getEyeHeight(), 0);
        // The teleport is sent only on the first visit for a cell; easyMovedFor remembers which
        // cell it was sent for.
        if (easyMovedFor != key) {
            easyMovedFor = key;
            var id = mc.player.getUUID();
            mc.getSingleplayerServer().execute(() -> {
                var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id);
                if (sp != null) sp.connection.teleport(feet.x, feet.y, feet.z, yaw, pitch);
            });
            easyTries--; // the move is not counted as an attempt
            // Four ticks let the teleport reach the client before the next visit clicks.
            wait = 4;
            return;
        }
        /* aim again from the real, current eye position before clicking */
        Vec3 d2 = t.subtract(mc.player.getEyePosition());
        // The angles are worked out again from the actual eye after the teleport, which may differ
        // from the planned spot.
        float ay = (float) Math.toDegrees(Math.atan2(-d2.x, d2.z));
        float ap = (float) Math.toDegrees(-Math.atan2(d2.y, Math.sqrt(d2.x * d2.x + d2.z * d2.z)));
        mc.player.setYRot(ay);
        mc.player.setXRot(ap);
        mc.player.yRotO = ay;
        mc.player.xRotO = ap;
        // The refreshed hit result is what EasyPlace.tryUse acts on.
        pick(mc); // refresh mc.hitResult for the new view
        if (EasyPlace.tryUse()) easyPlaced++;
        else if (easyServerLog < 12) {
            log("not handled at " + p.toShortString() + " from eye " + mc.player.getEyePosition()
                    + ": " + EasyPlace.why);
        }
        /* 400 ms later, compare with what the server actually has there, and
         * log a rejected placement with the server player's state. */
        String why = EasyPlace.why;
        var id2 = mc.player.getUUID();
        BlockState want = g.target(cell);
        // A separate thread waits 400 ms without holding up the client, then posts the comparison
        // to the server thread.
        new Thread(() -> {
            try { Thread.sleep(400); } catch (InterruptedException e) { return; }
            mc.getSingleplayerServer().execute(() -> {
                var lvl = mc.getSingleplayerServer().overworld();
                var there = lvl.getBlockState(p);
                // A matching block ends the check without counting; a mismatch raises
                // easyServerLog, and from the thirteenth on nothing more is logged.
                if (there.getBlock() == want.getBlock() || easyServerLog++ >= 12) return;
                var sp = mc.getSingleplayerServer().getPlayerList().getPlayer(id2);
                String awaiting = "?";
                try {
                    // Reads the server connection's private awaitingPositionFromClient field by
                    // reflection; if that fails, the exception text is logged in its place.
                    var f = sp.connection.getClass().getDeclaredField("awaitingPositionFromClient");
                    f.setAccessible(true);
                    awaiting = String.valueOf(f.get(sp.connection));
                } catch (Exception e) { awaiting = e.toString(); }
                log("server rejected " + want + " at " + p.toShortString()
                        + ": server has " + there
                        + ", player at " + sp.position() + " dist "
                        + Math.sqrt(sp.getEyePosition().distanceToSqr(Vec3.atCenterOf(p)))
                        + ", yaw " + sp.getYRot() + ", awaiting " + awaiting
                        + ", hand " + sp.getMainHandItem() + " | " + why);
            });
        }).start();
        // Three ticks for the server to place the block before the next visit, which either finds
        // the cell done or counts another try.
        wait = 3; // a few ticks for the server to place it before the next cell
    }

    /** Counters and the cell being worked on for the easy-place pass, and the
     *  misses it logs at the end. */
    private static int easyPlaced, easyTries, easyFailed, easyServerLog;
    /**
     * Packed position of the cell currently being tried; the start value makes the first cell read
     * as new and reset the tries.
     */
    private static long easyCell = Long.MIN_VALUE;
    /**
     * Packed position of the cell the server player was last teleported for, so the teleport
     * happens once per cell.
     */
    private static long easyMovedFor = Long.MIN_VALUE;
    /**
     * Miss lines printed at the end of the pass; the main line is capped at 25, but the "behind
     * it" lines are added without a check.
     */
    private static final java.util.List<String> easyBad = new java.util.ArrayList<>();

    private static void shot(Minecraft mc, String name) {
        // The screen is closed and the chat cleared first, so the shot shows only the world and
        // the guide's overlay.
        mc.gui.setScreen(null); // ensure no GUI is in the way
        mc.gui.hud.getChat().clearMessages(false); // no stale messages in the shot
        Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1,
                msg -> log("screenshot " + name));
    }

    /** Refresh mc.hitResult from the current view. */
    static void pick(Minecraft mc) {
        try {
            // Calls Minecraft's private pick method by reflection with 1.0 as its float argument.
            // A failure is only logged, leaving mc.hitResult as it was.
            var m = Minecraft.class.getDeclaredMethod("pick", float.class);
            m.setAccessible(true);
            m.invoke(mc, 1.0f);
        } catch (Exception e) {
            log("pick failed: " + e);
        }
    }

    /**
     * Each line carries the [GBSELFTEST] tag, so the test's lines can be told apart from the rest
     * of the game's output.
     */
    private static void log(String s) { System.out.println("[GBSELFTEST] " + s); }
}
