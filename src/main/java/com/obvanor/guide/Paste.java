package com.obvanor.guide;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pastes a whole build into the world at once and can undo the last paste.
 *
 * In singleplayer the blocks are set directly on the integrated server. On a
 * server every block becomes a /setblock command, sent a few per tick.
 * Blocks only: paintings and item frames are left to the player.
 */
public final class Paste {
    private Paste() {}

    /**
     * Time of the first press in ms. 0 means not armed, so the next press only arms.
     */
    private static long armedAt = 0;
    private static final Deque<String> queue = new ArrayDeque<>();
    /** Blocks queued at the last paste, so the rest can read as "X of Y". */
    private static int total = 0;
    /** Commands sent per tick. */
    private static final int PER_TICK = 40;
    /** What was in the world before the paste. Undo sends them back. */
    private static Map<BlockPos, BlockState> before = null;
    /** World and dimension the snapshot belongs to: never undo out of a place it is not from. */
    private static String beforeWorld = null;
    private static String doneMsg = "";

    /** Puts the whole build up at once, after a second press to confirm. */
    static void pressed() {
        Minecraft mc = Minecraft.getInstance();
        Guide g = GorilloGuide.guide;
        if (mc.player == null || mc.level == null) return;
        if (g == null) { GorilloGuide.overlay("Pick a build first (G), then place it"); return; }
        if (g.placing) { GorilloGuide.overlay("Place the build first (" + GorilloGuide.k(GorilloGuide.moveKey()) + "), then paste it"); return; }
        if (!g.canPaste) { GorilloGuide.overlay("Pasting a whole build is for VIP and Ultimate members"); return; }
        if (!mc.player.canUseGameMasterBlocks()) {
            GorilloGuide.overlay("Pasting needs creative mode with cheats on (an operator on a server)");
            return;
        }
        // A server paste is still being sent. A new paste now would replace the undo snapshot and
        // the running count.
        if (!queue.isEmpty()) { GorilloGuide.overlay("Still pasting: " + (total - queue.size()) + " of " + total); return; }
        // It replaces what is there, so it waits until you mean it.
        long now = System.currentTimeMillis();
        // A second press within 3000 ms pastes. Any later press arms again instead.
        if (now - armedAt > 3000) {
            armedAt = now;
            GorilloGuide.overlay("Press " + GorilloGuide.k(GorilloGuide.pasteKey())
                + " again to paste the whole build here (it replaces what is there)");
            return;
        }
        // Disarm, so a third quick press arms again rather than pasting twice.
        armedAt = 0;
        paste(mc, g);
    }

    /** Every block the plan touches: cleared cells go to air, the rest to plan. */
    private static Map<BlockPos, BlockState> blocks(Guide g) {
        // Insertion order is cleared cells first, then plan blocks. A cell that is both dug and
        // built ends up with the plan block, since the later put wins.
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        for (Guide.Step s : g.steps) {
            if (s.kind == Guide.Kind.CLEAR && "dig".equals(s.beat)) {
                for (int[] c : s.cells) out.put(g.worldPos(c), Blocks.AIR.defaultBlockState());
            }
        }
        for (int[] c : g.finishedCells()) {
            var t = g.target(c);
            // A cell with no target is left out and stays untouched.
            if (t != null) out.put(g.worldPos(c), t);
        }
        return out;
    }

    private static void paste(Minecraft mc, Guide g) {
        Map<BlockPos, BlockState> all = blocks(g);
        before = new LinkedHashMap<>();
        // Read before anything is written, so it holds the world as it was. Keys are stored as
        // immutable positions.
        for (BlockPos p : all.keySet()) before.put(p.immutable(), mc.level.getBlockState(p));
        // Undo compares against this world and dimension key.
        beforeWorld = Places.worldKey() + "|"
            + mc.level.dimension().identifier();
        // The build is done now: mark the plan finished in both guides.
        for (Guide r : new Guide[] { g, GorilloGuide.stepsGuide })
            if (r != null) r.reached = r.steps.size() - 1;
        // Set before write because on a server, tick shows it once the last command has gone.
        doneMsg = "Pasted " + all.size() + " blocks (" + GorilloGuide.k(GorilloGuide.undoKey())
            + " to undo). Paintings and item frames are yours to hang.";
        write(mc, all);
        GorilloGuide.overlay(mc.getSingleplayerServer() != null
            ? doneMsg
            : "Pasting " + all.size() + " blocks... ("
                + GorilloGuide.k(GorilloGuide.undoKey()) + " to undo)");
        Effects.sound(Settings.Sound.UI,
            SoundEvents.AMETHYST_BLOCK_PLACE, 1.2f, 0.8f);
    }

    /** Put a set of blocks in the world, directly in singleplayer or as /setblock commands. */
    private static void write(Minecraft mc,
            Map<BlockPos, BlockState> blocks) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            // 18 == Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE: no
            // neighbour updates.
            ResourceKey<Level> dim = mc.level.dimension();
            // Runs on the server thread. The level is looked up there, and nothing is written if
            // the server has no level for that dimension.
            server.execute(() -> {
                ServerLevel level = server.getLevel(dim);
                if (level == null) return;
                for (var e : blocks.entrySet())
                    level.setBlock(e.getKey(), e.getValue(), 2 | 16);
            });
        } else {
            for (var e : blocks.entrySet()) {
                BlockPos p = e.getKey();
                queue.add("setblock " + p.getX() + " " + p.getY() + " " + p.getZ() + " "
                    + BlockStateParser.serialize(e.getValue()));
            }
            // The queue was empty before this (pressed and undo both check), so this is the size
            // of this batch alone.
            total = queue.size();
        }
    }

    /** Put back the blocks the last paste replaced. */
    static void undo() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        String here = Places.worldKey() + "|"
            + mc.level.dimension().identifier();
        if (before == null || !here.equals(beforeWorld)) {
            GorilloGuide.overlay("Nothing to undo: no paste here yet");
            return;
        }
        if (!mc.player.canUseGameMasterBlocks()) {
            GorilloGuide.overlay("Undoing a paste needs creative mode with cheats on");
            return;
        }
        if (!queue.isEmpty()) {
            GorilloGuide.overlay("Still pasting: wait for it to finish, then undo");
            return;
        }
        doneMsg = "Put back " + before.size() + " blocks as they were";
        write(mc, before);
        GorilloGuide.overlay(doneMsg);
        // Only one paste can be undone, so a second press finds nothing. The server task or queued
        // commands already hold the blocks, so clearing this does not stop them.
        before = null;
        Effects.sound(Settings.Sound.UI,
            SoundEvents.UI_BUTTON_CLICK.value(), 0.8f, 0.6f);
        // The world is back as it was: both guides start over.
        for (Guide r : new Guide[] { GorilloGuide.guide, GorilloGuide.stepsGuide })
            if (r != null) r.restart();
    }

    /** Send the queued commands a few at a time; only used on a server. */
    static void tick(Minecraft mc) {
        if (queue.isEmpty() || mc.player == null || mc.getConnection() == null) {
            // The player has left, so drop the rest and it is never sent into another world. With
            // a player but no connection the queue waits.
            if (mc.player == null) queue.clear();
            return;
        }
        for (int i = 0; i < PER_TICK && !queue.isEmpty(); i++)
            mc.getConnection().sendCommand(queue.poll());
        // With 40 sent per full tick, the count rises in steps of 40, so progress shows every 10
        // ticks (each 400 blocks).
        if (queue.isEmpty()) GorilloGuide.overlay(doneMsg);
        else if (mc.gui != null && (total - queue.size()) % 400 == 0)
            mc.gui.hud.setOverlayMessage(
                Component.literal("Pasting: "
                    + (total - queue.size()) + " of " + total), false);
    }
}
