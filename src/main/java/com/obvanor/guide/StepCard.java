/*
 * Draws the guide's heads-up card in the top-left corner of the screen. draw decides which card to
 * show, in this order: the finished card, the placing or preview card, the site-clearing card, and
 * otherwise the normal step card. The step card is built from a title row, a count row, an icon
 * row that uses describe and iconFor, an animated progress bar, a list of optional coloured notice
 * lines, and a key hint. describe, firstState and mixOf read the step's target cells through Guide
 * and tally them by block kind. Two static fields keep the bar's eased fill from one draw call to
 * the next.
 */
package com.obvanor.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class StepCard {
    /**
     * Material names whose PLACE steps are worded as "Plant" rather than "Place". They are matched
     * against the step's raw mat string, not against a block.
     */
    private static final Set<String> CROPS = Set.of("wheat", "carrots", "potatoes", "beetroots",
            "melon_stem", "pumpkin_stem", "nether_wart", "torchflower_crop", "pitcher_crop", "sweet_berry_bush",
            "cocoa");

    private StepCard() {
    }

    /**
     * Draws nothing unless a guide is loaded, the HUD is shown, a player exists, the guide is
     * here, none of the mod's own screens is open, and there is a current step. A missing step
     * therefore hides even the finished card.
     */
    public static void draw(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        Guide guide = GorilloGuide.guide;
        if (guide == null || GorilloGuide.hudHidden() || mc.player == null) return;
        if (!guide.here() || GorilloGuide.ownScreenOpen()) return;
        Font font = mc.font;
        Guide.Step step = guide.step();
        if (step == null) return;
        Guide.Status st = guide.status;
        String title = guide.name;
        // The finished state is checked first, so it wins over placing, previewing and clearing.
        if (guide.finished) {
            finishedCard(g, font, guide);
            return;
        }
        if (guide.placing || guide.previewing) {
            placingCard(g, font, guide);
            return;
        }
        if (guide.clearing) {
            clearingCard(g, font, guide);
            return;
        }
        String section = guide.section();
        // Layer mode takes priority. Otherwise the index is zero-based, so with stepIndex 3 of 10
        // steps the row reads "Step 4 of 10", with the section name added when there is one.
        String count = step.layerTotal > 0
                ? "Layer " + step.layerNo + " of " + step.layerTotal + "  ·  layers mode"
                : guide.layered ? "Finishing touches"
                : "Step " + (guide.stepIndex + 1) + " of " + guide.steps.size()
                        + (section != null ? "  ·  " + section : "");
        Component what = describe(guide, step);
        String hint = guide.visible
                ? "← → step   ↑ turn   " + GorilloGuide.moveKey() + " move   ↓ hide   " + GorilloGuide.peekKey() + " peek"
                : "Hidden: press ↓ to show";

        // These two lists run in parallel. Every add to lines must be matched by exactly one add
        // to colours, because the drawing loop pairs them by index.
        List<String> lines = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        int wrongN = guide.wrongCount;
        if (wrongN > 0) {
            lines.add(wrongN + (wrongN == 1 ? " block is" : " blocks are") + " wrong (shown in red)");
            colours.add(RED);
        }
        // With no loaded level the dirt count is taken as zero and the line is skipped.
        int dirtN = mc.level == null ? 0 : guide.needsDirtCount(mc.level, step);
        if (dirtN > 0) {
            lines.add(dirtN + (dirtN == 1 ? " block needs" : " blocks need") + " dirt first: break it, place dirt, then "
                    + ("till".equals(step.beat) ? "hoe it" : "shovel it"));
            colours.add(AMBER);
        }
        String need = needLine(guide);
        if (need != null) {
            lines.add(need);
            // The line turns red as soon as any need is short, even one past the first two that
            // needLine actually names.
            colours.add(guide.needs.stream().anyMatch(Materials.Need::short_) ? RED : GREEN);
        }
        String write = writeLine(guide, step);
        if (write != null) { lines.add(write); colours.add(WHITE); }
        String skip = skipLine(step);
        // The skip prompt is shown only while the step's status exists and is not yet complete.
        if (skip != null && guide.status != null && !guide.status.complete()) {
            lines.add(skip + "  " + GorilloGuide.nextKey() + " to skip");
            colours.add(GREY_HINT);
        }
        if (step.tip != null && !step.tip.isEmpty()) { lines.add(step.tip); colours.add(TIP); }
        if (GorilloGuide.peeking) { lines.add(peekLine(guide)); colours.add(0xFF8FB8FF); }
        if (com.obvanor.guide.Settings.get().easyPlace && step.kind == Guide.Kind.PLACE) {
            lines.add("Easy Place on  ·  hold right-click on a ghost");
            colours.add(0xFF8FE3C8);
        }
        if (com.obvanor.guide.Coop.active()) {
            lines.add("Co-op " + com.obvanor.guide.Coop.code() + "  ·  "
                    + com.obvanor.guide.Coop.people() + (com.obvanor.guide.Coop.people() == 1 ? " builder" : " builders"));
            colours.add(0xFFC9A2FF);
        }

        int pad = 6, x = 6, y = 6;
        // The width is at least 170, or more if needed to fit the widest of: the title, the icon
        // row (its text plus a 22-pixel icon offset), or the hint, plus padding on both sides. For
        // example, a hint 150 pixels wide gives 150 + 12 = 162, which is raised to 170.
        int w = Math.max(170, Math.max(font.width(title), Math.max(font.width(what) + 22, font.width(hint))) + pad * 2);
        // Each notice line can widen the card further. The extra 4 covers the 2-pixel text inset
        // plus a margin.
        for (String l : lines) w = Math.max(w, font.width(l) + pad * 2 + 4);
        // There is one term per row drawn below: title, count, icon row, bar, each notice line,
        // and the hint. With two notice lines this is 6+10+12+20+8+22+11+6 = 95 pixels.
        int h = pad + 10 + 12 + 20 + 8 + lines.size() * 11 + 11 + pad;

        // Just after the step changes, flash the edge bar green for a moment.
        long since = System.currentTimeMillis() - guide.stepShownAt;
        // The edge bar is green for the first 450 ms after stepShownAt, then switches to the
        // accent colour.
        int edge = since < 450 ? GREEN : accent();
        // The background is a dark fill with alpha 0xC0, so the world stays faintly visible behind
        // the card.
        g.fill(x, y, x + w, y + h, 0xC0101418);
        g.fill(x, y, x + 2, y + h, edge);

        int cy = y + pad;
        g.text(font, title, x + pad + 2, cy, accent(), true);
        cy += 11;
        g.text(font, count, x + pad + 2, cy, GREY, false);
        cy += 12;

        ItemStack icon = iconFor(guide, step);
        // An empty stack means there is no icon. The text still starts 22 pixels in, so the rows
        // stay aligned.
        if (!icon.isEmpty()) g.item(icon, x + pad + 1, cy);
        // The text is lowered 4 pixels so it sits level with the 16-pixel item icon.
        g.text(font, what, x + pad + 22, cy + 4, WHITE, true);
        cy += 20;

        // Eases toward the target instead of jumping. Resets when the step changes,
        // so a fresh layer starts small and grows.
        float target = st.total > 0 ? (float) st.done / st.total : 0f;
        // barStep starts at -1, so the very first draw also resets the bar to empty.
        if (guide.stepIndex != barStep) {
            barStep = guide.stepIndex;
            barShown = 0f;
        }
        // Each draw closes a quarter of the remaining gap. Going from 0 toward 1, the bar reads
        // 0.25, then 0.4375, then about 0.578.
        barShown += (target - barShown) * 0.25f;   // exponential ease-out
        // Without this snap the ease only ever approaches the target and would never settle
        // exactly on it.
        if (Math.abs(target - barShown) < 0.002f) barShown = target;
        int barW = w - pad * 2 - 2;
        // For example, a 158-pixel bar at 0.5 fills 79 pixels.
        int filled = Math.round(barW * barShown);
        g.fill(x + pad + 2, cy, x + pad + 2 + barW, cy + 4, 0xFF2A3038);
        // The filled part turns green once the step is complete; until then it uses the accent
        // colour.
        if (filled > 0)
            g.fill(x + pad + 2, cy, x + pad + 2 + filled, cy + 4,
                    st.complete() ? GREEN : accent());
        cy += 8;

        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), x + pad + 2, cy, colours.get(i), false);
            cy += 11;
        }
        g.text(font, hint, x + pad + 2, cy, GREY, false);
    }

    // Drawn-bar animation state. The bar should glide between steps, not
    // snap. Reset when the step changes so a fresh layer grows from empty.
    private static int barStep = -1;
    /**
     * These are static fields, shared by every call to draw, and keyed only by step index.
     */
    private static float barShown = 0f;

    /** Clearing card: what is still in the way, and how far through. */
    private static void clearingCard(GuiGraphicsExtractor g, Font font, Guide guide) {
        // The strays count includes holes, so subtracting holes leaves the solid blocks still to
        // remove.
        int left = guide.strays.size();
        int holes = guide.holes.size();
        int inWay = Math.max(0, left - holes);
        String l1 = "Clear the site first";
        // For example, 7 strays with 2 holes gives "Remove 5 blocks in the way, fill 2 holes
        // (shown red)". When both counts are zero, only " (shown red)" remains.
        String l2 = (inWay > 0 ? "Remove " + inWay + (inWay == 1 ? " block" : " blocks") + " in the way" : "")
                + (inWay > 0 && holes > 0 ? ", " : "")
                + (holes > 0 ? "fill " + holes + (holes == 1 ? " hole" : " holes") : "") + " (shown red)";
        String l3 = "Then step 1 begins   " + GorilloGuide.nextKey() + " skip";
        int pad = 6, x = 6, y = 6;
        int w = Math.max(170, Math.max(font.width(guide.name),
                Math.max(font.width(l2) + 22, font.width(l3))) + pad * 2);
        // This card has a fixed height with no notice lines: title, subtitle, icon row, bar, then
        // the skip hint.
        int h = pad + 10 + 12 + 20 + 8 + 11 + pad;
        g.fill(x, y, x + w, y + h, 0xC0101418);
        g.fill(x, y, x + 2, y + h, RED);
        int cy = y + pad;
        g.text(font, guide.name, x + pad + 2, cy, accent(), true);
        cy += 11;
        g.text(font, l1, x + pad + 2, cy, GREY, false);
        cy += 12;
        g.item(new ItemStack(Items.IRON_SHOVEL), x + pad + 1, cy);
        g.text(font, l2, x + pad + 22, cy + 4, WHITE, true);
        cy += 20;
        // Taking the maximum with left keeps the fraction from going negative if clearTotal is
        // smaller than what is left.
        int total = Math.max(guide.clearTotal, left);
        int barW = w - pad * 2 - 2;
        // For example, with clearTotal 20 and 5 left, the bar is 15/20, or three quarters filled.
        // A total of zero shows a full bar.
        int filled = total > 0 ? Math.round(barW * (float) (total - left) / total) : barW;
        g.fill(x + pad + 2, cy, x + pad + 2 + barW, cy + 4, 0xFF2A3038);
        if (filled > 0) g.fill(x + pad + 2, cy, x + pad + 2 + filled, cy + 4, GREEN);
        cy += 8;
        g.text(font, l3, x + pad + 2, cy, GREY, false);
    }

    /**
     * These are all opaque ARGB colours, with the alpha byte set to 0xFF.
     */
    private static final int GREY = 0xFFA9B0BC, RED = 0xFFFF6B6B, GREEN = 0xFF5BD47A,
            AMBER = 0xFFFFC966, WHITE = 0xFFFFFFFF, TIP = 0xFF9FD8FF, GREY_HINT = 0xFFAFB9C8;

    private static int accent() {
        return Theme.accent();
    }

    /** The text of the first sign this step places, joined line by line. */
    private static String writeLine(Guide guide, Guide.Step st) {
        // Only PLACE steps can place a sign, so every other kind returns null at once.
        if (st.kind != Guide.Kind.PLACE) return null;
        for (int[] c : st.cells) {
            JsonObject sign = guide.signAt(c);
            if (sign == null) continue;
            // The front side is used when present; otherwise the back side is used.
            JsonObject side = sign.has("front") ? sign.getAsJsonObject("front") : sign.getAsJsonObject("back");
            if (side == null || !side.has("lines")) continue;
            StringBuilder b = new StringBuilder("Write: ");
            boolean first = true;
            // For example, the lines ["Hi", "", "there"] produce "Write: Hi / there".
            for (JsonElement l : side.getAsJsonArray("lines")) {
                String t = l.getAsString().trim();
                if (t.isEmpty()) continue;          // blank lines are skipped
                if (!first) b.append(" / ");
                b.append(t);
                first = false;
            }
            // The method returns at the first sign whose chosen side has lines. Later cells are
            // not examined, even if every line on that sign was blank.
            return first ? null : b.toString();     // every line blank: write nothing special
        }
        return null;
    }

    /** The next real step after this one, for the peek line. */
    private static String peekLine(Guide guide) {
        // The scan skips GOTO and MILESTONE steps, so the peek names the next step that involves
        // actual work.
        for (int i = guide.stepIndex + 1; i < guide.steps.size(); i++) {
            Guide.Step s = guide.steps.get(i);
            if (s.kind == Guide.Kind.GOTO || s.kind == Guide.Kind.MILESTONE) continue;
            // describe() appends a running tally for block work; leave it off here.
            return "Next: " + describe(guide, s).getString().replaceAll("\\s*\\(\\d+/\\d+\\)$", "");
        }
        // This is reached when no later step is anything other than GOTO or MILESTONE.
        return "Next: the end!";
    }

    /** A prompt for beats the player may want to skip, or null. */
    private static String skipLine(Guide.Step st) {
        if ("books".equals(st.beat)) return "Not enough books?";
        if ("potfill".equals(st.beat)) return "No plant for it?";
        if ("frameitem".equals(st.beat)) return "Don't have the item?";
        return null;
    }

    /** The item that belongs in this step's frame, from the entity spec. */
    static ItemStack frameItem(Guide.Step st) {
        // An empty stack means "no frame item"; both describe and iconFor test for this with
        // isEmpty.
        if (!"frameitem".equals(st.beat) || st.entity == null || !st.entity.has("item")) return ItemStack.EMPTY;
        // A malformed id or a non-string item value throws here, and it is treated as no item.
        try {
            Item item = BuiltInRegistries.ITEM
                    .getValue(Identifier.parse(st.entity.get("item").getAsString()));
            // The item registry returns air for an id it does not know, so an unknown id also
            // yields an empty stack.
            return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        } catch (RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }

    /** Card shown while previewing or placing the build. */
    private static void placingCard(GuiGraphicsExtractor g, Font font, Guide guide) {
        // The message is chosen in this order: preview, hill placement (when hillFront is set),
        // free placement (when there is no tree log), then tree placement depending on whether the
        // aim is on the tree.
        String l1 = guide.previewing
                ? "Preview: walk around it. " + GorilloGuide.moveKey() + " to start building"
                : guide.hillFront != null
                        ? (guide.onHill
                                ? "Against the hill: press " + GorilloGuide.moveKey() + " to place it"
                                : "Aim at the side of a flat hillside")
                : guide.treeLog == null
                        ? "Aim where it goes, then press " + GorilloGuide.moveKey() + " to place it"
                        : guide.onTree
                                ? "On the tree: press " + GorilloGuide.moveKey() + " to place it"
                                : "Find " + guide.treeWanted() + " and aim at its trunk";
        // A non-zero lift is shown with its sign, for example " (+3)" or " (-2)". A non-null
        // moveFrom means an existing placement is being moved, so cancel puts it back instead of
        // putting it away.
        String l2 = guide.previewing
                ? GorilloGuide.cancelKey() + " move it   ↑ turn   ← → mirror"
                : "↑ turn   ← → mirror   scroll: up / down"
                        + (guide.placeLift != 0
                                ? " (" + (guide.placeLift > 0 ? "+" : "") + guide.placeLift + ")" : "")
                        + (guide.moveFrom != null ? "   " + GorilloGuide.cancelKey() + " puts it back"
                        : "   " + GorilloGuide.cancelKey() + " put it away");
        int pad = 6, x = 6, y = 6;
        int w = Math.max(170, Math.max(font.width(guide.name),
                Math.max(font.width(l1) + 22, font.width(l2))) + pad * 2);
        // The height covers three rows: title, icon row, and key line.
        int h = pad + 11 + 20 + 11 + pad;
        g.fill(x, y, x + w, y + h, 0xC0101418);
        g.fill(x, y, x + 2, y + h, accent());
        int cy = y + pad;
        g.text(font, guide.name, x + pad + 2, cy, accent(), true);
        cy += 11;
        g.item(new ItemStack(Items.COMPASS), x + pad + 1, cy);
        g.text(font, l1, x + pad + 22, cy + 4, WHITE, true);
        cy += 20;
        g.text(font, l2, x + pad + 2, cy, GREY, false);
    }

    /** Done: celebrate it, offer the share, point at the next build. */
    private static void finishedCard(GuiGraphicsExtractor g, Font font, Guide guide) {
        String title = guide.name;
        String done = "Build complete!";
        int secs = guide.buildSecs;
        // For example, 3725 seconds is 62 minutes and shows as "1h 2m", 125 shows as "2m", and 45
        // shows as "45s". Seconds are dropped once a minute has passed.
        String time = secs / 60 >= 60 ? (secs / 3600) + "h " + ((secs / 60) % 60) + "m"
                : secs / 60 >= 1 ? (secs / 60) + "m" : secs + "s";
        // The time is left out when buildSecs is zero. UK grouping prints 12345 blocks as
        // "12,345".
        String sub = (secs > 0 ? "Built in " + time + "  ·  " : "")
                + String.format(Locale.UK, "%,d", guide.blockCount()) + " blocks, "
                + guide.steps.size() + " steps";
        String clear = "Press ↓ to close";

        String next = GorilloGuide.shareKey() + ": share a photo of it   Next build: " + GorilloGuide.browseKey();
        int pad = 6, x = 6, y = 6;
        int w = Math.max(170, Math.max(Math.max(font.width(title), font.width(sub) + 22),
                Math.max(font.width(clear), font.width(next))) + pad * 2);
        // The height covers five rows: title, icon row, summary, share line, and close hint.
        int h = pad + 11 + 20 + 11 + 11 + 11 + pad;
        g.fill(x, y, x + w, y + h, 0xC0101418);
        g.fill(x, y, x + 2, y + h, GREEN);
        int cy = y + pad;
        g.text(font, title, x + pad + 2, cy, accent(), true);
        cy += 11;
        g.item(new ItemStack(Items.EMERALD), x + pad + 1, cy);
        g.text(font, done, x + pad + 22, cy + 4, GREEN, true);
        cy += 20;
        g.text(font, sub, x + pad + 2, cy, GREY, false);
        cy += 11;
        g.text(font, next, x + pad + 2, cy, WHITE, false);
        cy += 11;
        g.text(font, clear, x + pad + 2, cy, GREY, false);
    }

    private static String needLine(Guide guide) {
        // Returns null when nothing is needed, so draw adds no line.
        if (guide.needs.isEmpty()) return null;
        StringBuilder b = new StringBuilder();
        // At most two needs are named. For example, three needs read "have 10/64 Oak Planks,  have
        // 0/8 Glass +1".
        for (int i = 0; i < guide.needs.size() && i < 2; i++) {
            Materials.Need n = guide.needs.get(i);
            if (i > 0) b.append(",  ");
            // Only the held amount is capped at 9999, to keep the line short; the needed amount is
            // printed in full.
            b.append("have ").append(Math.min(n.have(), 9999)).append("/").append(n.need())
                    .append(' ').append(new ItemStack(n.item()).getHoverName().getString());
        }
        if (guide.needs.size() > 2) b.append(" +").append(guide.needs.size() - 2);
        return b.toString();
    }

    private static Component describe(Guide guide, Guide.Step st) {
        // MILESTONE and GOTO steps use fixed or authored text, with no tally.
        if (st.kind == Guide.Kind.MILESTONE) return Component.literal("Outside finished! Press → for the inside");
        if (st.kind == Guide.Kind.GOTO) return Component.literal(st.text != null ? st.text : "Head to the next floor");
        ItemStack inFrame = frameItem(st);
        // A frame step with a known item is named by that item, ahead of every other wording.
        if (!inFrame.isEmpty())
            return Component.literal("Put ").append(inFrame.getHoverName()).append(Component.literal(" in the item frame"));
        // PLACE steps without authored text get generated wording; those with authored text fall
        // through to the generic line at the end.
        if (st.kind == Guide.Kind.PLACE && st.text == null) {
            BlockState s = firstState(guide, st);
            // Crops are planted, not placed.
            if (s != null && CROPS.contains(st.mat))
                return Component.literal("Plant " + guide.placements(st) + " ")
                        .append(new ItemStack(s.getBlock().asItem()).getHoverName())
                        .append(Component.literal("  (" + guide.status.done + "/" + guide.status.total + ")"));
            // A mixed step names up to two kinds with their counts, not
            // just the first block.
            List<Map.Entry<Block, Integer>> mix = mixOf(guide, st);
            // Only a step with more than one block kind gets the mixed wording. The two largest
            // kinds are named with their own counts, for example "Place 12 Stone + 4 Glass + 1
            // more (5/17)".
            if (mix.size() > 1) {
                MutableComponent c = Component.literal("Place ");
                for (int i = 0; i < mix.size() && i < 2; i++) {
                    if (i > 0) c.append(Component.literal(" + "));
                    c.append(Component.literal(mix.get(i).getValue() + " ")).append(mix.get(i).getKey().getName());
                }
                if (mix.size() > 2) c.append(Component.literal(" + " + (mix.size() - 2) + " more"));
                return c.append(Component.literal("  (" + guide.status.done + "/" + guide.status.total + ")"));
            }
            // If no target cell matches the main kind, the raw material string is shown instead of
            // a block name.
            Component name = s != null ? s.getBlock().getName() : Component.literal(st.mat);
            return Component.literal("Place " + guide.placements(st) + " ").append(name)
                    .append(Component.literal("  (" + guide.status.done + "/" + guide.status.total + ")"));
        }
        // Every other kind uses its authored text, or a default when it has none.
        String t = st.text != null ? st.text : "Do this by hand";
        // Entity steps get no block tally.
        return Component.literal(t + (st.kind == Guide.Kind.ENTITY ? "" : "  (" + guide.status.done + "/" + guide.status.total + ")"));
    }

    /**
     * Returns the target state of the first cell whose kind is the step's most common kind, so the
     * icon and name follow the dominant block. Returns null when the step has no countable blocks.
     */
    private static BlockState firstState(Guide guide, Guide.Step st) {
        List<Map.Entry<Block, Integer>> mix = mixOf(guide, st);
        if (!mix.isEmpty())
            for (int[] c : st.cells) {
                BlockState t = guide.target(c);
                if (t != null && kindOf(t) == mix.get(0).getKey()) return t;
            }
        return null;
    }

    /** The block a target is placed as, via its item, for mixed-step tallies. */
    private static Block kindOf(BlockState t) {
        // Block.byItem gives air for an item that places no block. In that case the state's own
        // block is used.
        Block b = Block.byItem(Materials.itemOf(t));
        return b == Blocks.AIR ? t.getBlock() : b;
    }

    /** Block kinds in a step and their counts, biggest first. Air and
     *  second halves are skipped. */
    private static List<Map.Entry<Block, Integer>> mixOf(Guide guide, Guide.Step st) {
        // A LinkedHashMap keeps kinds in the order they were first seen.
        Map<Block, Integer> n = new LinkedHashMap<>();
        for (int[] c : st.cells) {
            BlockState t = guide.target(c);
            // Null targets, air, and the second half of two-part blocks are skipped, so a two-part
            // block is counted once.
            if (t == null || t.isAir() || Guide.secondHalf(t)) continue;
            n.merge(kindOf(t), 1, Integer::sum);
        }
        List<Map.Entry<Block, Integer>> out = new ArrayList<>(n.entrySet());
        // The sort is by count, largest first. List.sort is stable, so kinds with equal counts
        // stay in the order they were first seen.
        out.sort((a, b) -> b.getValue() - a.getValue());
        return out;
    }

    private static ItemStack iconFor(Guide guide, Guide.Step st) {
        // The step kind is checked first. Kinds not listed in the switch go on to the beat checks
        // and then to the block icon.
        switch (st.kind) {
            case GROW: return new ItemStack(Items.BONE_MEAL);
            case SET: return new ItemStack(Items.WATER_BUCKET);
            case MILESTONE: return new ItemStack(Items.OAK_DOOR);
            case GOTO: return new ItemStack(Items.LADDER);
            // The icon shows the tool for the first cell that is not yet done and still has a
            // solid block in the world. The fallback is used when there is no such cell or no
            // loaded level.
            case CLEAR: {
                // Show the tool for what is still in the way, not a generic pickaxe.
                Item fallback = "dig".equals(st.beat) ? Items.IRON_SHOVEL : Items.IRON_PICKAXE;
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null)
                    for (int[] c : st.cells)
                        if (!guide.cellDone(mc.level, st, c)) {
                            BlockState w = mc.level.getBlockState(guide.worldPos(c));
                            if (!w.isAir())
                                return new ItemStack(GhostLabel.toolFor(w, fallback));
                        }
                return new ItemStack(fallback);
            }
            case EXTINGUISH: return new ItemStack(Items.WOODEN_SHOVEL);
            case ENTITY:
                // Show the item that goes in the frame, when there is one.
                if ("painting".equals(st.beat)) return new ItemStack(Items.PAINTING);
                // When the frame names no valid item, an empty item frame is shown.
                if (!frameItem(st).isEmpty()) return frameItem(st);
                return new ItemStack(Items.ITEM_FRAME);
            default: break;
        }
        // Beats get their own item before the generic block icon.
        if ("till".equals(st.beat)) return new ItemStack(Items.IRON_HOE);
        if ("books".equals(st.beat)) return new ItemStack(Items.BOOK);
        // For a filled pot, the icon is the plant inside it. A target that is not a flower pot
        // falls through to the checks below.
        if ("potfill".equals(st.beat)) {
            BlockState t = firstState(guide, st);
            if (t != null && t.getBlock() instanceof FlowerPotBlock fp)
                return new ItemStack(fp.getPotted().asItem());
        }
        if ("path".equals(st.beat)) return new ItemStack(Items.IRON_SHOVEL);
        BlockState s = firstState(guide, st);
        // This empty stack makes draw skip the icon.
        if (s == null) return ItemStack.EMPTY;
        // Water and lava have no block item of their own, so their buckets stand in as icons.
        if (s.is(Blocks.WATER)) return new ItemStack(Items.WATER_BUCKET);
        if (s.is(Blocks.LAVA)) return new ItemStack(Items.LAVA_BUCKET);
        return new ItemStack(s.getBlock().asItem());
    }
}
