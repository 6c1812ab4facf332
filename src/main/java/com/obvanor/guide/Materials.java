/*
 * Computes material lists for a guide: each entry point picks a set of steps (one, from the
 * current step onward, a range, or all), add accumulates per-item counts for their unfinished
 * cells into an insertion-ordered map, and withInventory turns each entry into a Need carrying the
 * player's count, sorted by need. add skips built cells and air targets and handles special beats
 * such as pot filling, bookshelf books, fire and portals, paintings and item frames. itemOf and
 * itemsFor map a block state to the item that places it and how many one cell takes, so two-part
 * blocks count once and stackable blocks count their amount. stacks formats a count as full stacks
 * plus a remainder.
 */
package com.obvanor.guide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * What a build needs: per step, and for whatever is left. Grouped by item, ordered by how many you need. Whether each is already in your
 * inventory.
 */
public final class Materials {

    private Materials() {}

    /** One material, how much you need and how much you have. */
    public record Need(Item item, int need, int have) {
        /**
         * Having exactly the needed amount is not short; only strictly fewer is.
         */
        public boolean short_() {
            return this.have < this.need;
        }
    }

    public static List<Need> forStep(Guide g, Level level, Guide.Step step, Inventory inv) {
        Map<Item, Integer> n = new LinkedHashMap<>();
        add(g, level, step, n);
        return withInventory(n, inv);
    }

    /**
     * Starts at the guide's current step; add still skips cells already built, so the list shrinks
     * as building progresses.
     */
    public static List<Need> forRest(Guide g, Level level, Inventory inv) {
        Map<Item, Integer> n = new LinkedHashMap<>();
        for (int i = g.stepIndex; i < g.steps.size(); i++) {
            add(g, level, g.steps.get(i), n);
        }
        return withInventory(n, inv);
    }

    /**
     * Materials for steps [from, to).
     */
    public static List<Need> forRange(Guide g, Level level, Inventory inv, int from, int to) {
        Map<Item, Integer> n = new LinkedHashMap<>();
        // The range is clamped: from -2 and to 100 with 10 steps covers steps 0 to 9, and from >=
        // to gives an empty list.
        for (int i = Math.max(0, from); i < Math.min(to, g.steps.size()); i++) {
            add(g, level, g.steps.get(i), n);
        }
        return withInventory(n, inv);
    }

    /** First MILESTONE step, or -1. */
    public static int exteriorEnd(Guide g) {
        // Returns an index usable as forRange's exclusive end; -1 there would give an empty list.
        for (int i = 0; i < g.steps.size(); i++) {
            if (g.steps.get(i).kind == Guide.Kind.MILESTONE) {
                return i;
            }
        }
        return -1;
    }

    public static List<Need> forAll(Guide g, Level level, Inventory inv) {
        Map<Item, Integer> n = new LinkedHashMap<>();
        // Includes steps before the current one, though their built cells are still skipped by
        // add.
        for (Guide.Step s : g.steps) {
            add(g, level, s, n);
        }
        return withInventory(n, inv);
    }

    private static List<Need> withInventory(Map<Item, Integer> n, Inventory inv) {
        List<Need> out = new ArrayList<>();
        for (Map.Entry<Item, Integer> e : n.entrySet()) {
            // A null inventory reports zero held for every item.
            out.add(new Need(e.getKey(), e.getValue(), inv == null ? 0 : count(inv, e.getKey())));
        }
        // Largest need first; List.sort is stable, so equal needs keep the order the items were
        // first met in the LinkedHashMap.
        out.sort((a, b) -> b.need() - a.need());
        return out;
    }

    /** "3 × 64 + 5": a big count reads easier as full stacks plus the rest. */
    public static String stacks(Item item, int n) {
        // With 197 of a 64-stack item: full = 3, rem = 5, giving "3 × 64 + 5"; 128 gives "2 × 64";
        // unstackable items or counts under one stack print the plain number.
        int max = new ItemStack(item).getMaxStackSize();
        if (max <= 1 || n < max) {
            return String.valueOf(n);
        }
        int full = n / max;
        int rem = n % max;
        return full + " \u00d7 " + max + (rem > 0 ? " + " + rem : "");
    }

    /** Total count of the item across the whole inventory. */
    public static int count(Inventory inv, Item item) {
        int c = 0;
        // Sums every slot the inventory reports, so the same item split across slots is added
        // together.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                c += s.getCount();
            }
        }
        return c;
    }

    private static void add(Guide g, Level level, Guide.Step step, Map<Item, Integer> n) {
        switch (step.kind) {
            case PLACE -> {
                // The beat check returns before the cell loop, so no cell of such a step is
                // counted.
                if ("till".equals(step.beat) || "path".equals(step.beat)) {
                return; // your own soil
                }
                for (int[] c : step.cells) {
                    // Cells already matching their target are not counted, so lists show only what
                    // is left to place.
                    if (g.cellDone(level, step, c)) {
                        continue;
                    }
                    net.minecraft.world.level.block.state.BlockState t = g.target(c);
                    if (t == null || t.isAir()) {
                        continue;
                    }
                    if ("potfill".equals(step.beat)
                            && t.getBlock() instanceof net.minecraft.world.level.block.FlowerPotBlock fp) {
                        // Filling a pot needs the plant that goes in it.
                        n.merge(fp.getPotted().asItem(), 1, Integer::sum);
                    } else if ("books".equals(step.beat)
                            && t.getBlock() instanceof net.minecraft.world.level.block.ChiseledBookShelfBlock) {
                        // One book per occupied slot property: a shelf state with 3 slots set adds
                        // 3 books.
                        int b = 0;
                        for (net.minecraft.world.level.block.state.properties.BooleanProperty p :
                                net.minecraft.world.level.block.ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES) {
                            if (t.getValue(p)) {
                                b++;
                            }
                        }
                        n.merge(Items.BOOK, b, Integer::sum);
                    } else if (t.is(Blocks.FIRE) || t.is(Blocks.NETHER_PORTAL)) {
                        // put, not merge: any number of fire or portal cells asks for a single
                        // flint and steel.
                        n.put(Items.FLINT_AND_STEEL, 1);
                    } else {
                        // Excluded blocks are skipped, except grass blocks above the surface.
                        if (!excluded(BuiltInRegistries.BLOCK
                                    .getKey(t.getBlock()).toString())
                            || t.is(Blocks.GRASS_BLOCK) && c[1] > g.surfaceY) {
                            // itemsFor returns 0 for upper halves, bed heads and blocks with no
                            // item, and the k > 0 check keeps those out of the map, so they never
                            // show as an empty row.
                            int k = itemsFor(t);
                            if (k > 0) {
                            n.merge(itemOf(t), k, Integer::sum);
                        }
                        }
                    }
                }
            }
            case ENTITY -> {
                // The whole entity step is judged by its first cell; a step with no cells is never
                // treated as done and always adds its item.
                if (step.cells.length > 0 && g.cellDone(level, step, step.cells[0])) {
                    return;
                }
                // The item a frame is showing is list material only while it is unshown.
                if ("painting".equals(step.beat)) {
                    n.merge(net.minecraft.world.item.Items.PAINTING, 1, Integer::sum);
                } else if ("frameitem".equals(step.beat) && step.entity != null && step.entity.has("item")) {
                    net.minecraft.world.item.Item it =
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                            net.minecraft.resources.Identifier.parse(step.entity.get("item").getAsString()));
                    if (it != net.minecraft.world.item.Items.AIR) {
                        n.merge(it, 1, Integer::sum);
                    }
                } else {
                    // Only a type ending in glow_item_frame counts as a glow frame; a missing type
                    // or entity data counts as a plain item frame.
                    boolean glow = step.entity != null && step.entity.has("type")
                        && step.entity.get("type").getAsString().endsWith("glow_item_frame");
                    n.merge(glow ? Items.GLOW_ITEM_FRAME : Items.ITEM_FRAME, 1, Integer::sum);
                }
            }
            default -> {
            } // other step kinds add nothing to the list
        }
    }

    // Blocks left out of the material list.
    private static final java.util.Set<String> EXCLUDED = java.util.Set.of(
        "minecraft:grass_block", "minecraft:grass", "minecraft:short_grass", "minecraft:tall_grass",
        "minecraft:fern", "minecraft:large_fern",
        "minecraft:dirt", "minecraft:dirt_path", "minecraft:water", "minecraft:farmland",
        "minecraft:fire", "minecraft:nether_portal",
        "minecraft:light"
    );

    /** Whether a block id is left out of the material list. */
    static boolean excluded(String blockId) {
        // Matches the full namespaced registry id string, so add converts the block to its key
        // before asking.
        return EXCLUDED.contains(blockId);
    }

    /** The item that places this state. Buckets for liquids and powder snow. */
    static Item itemOf(net.minecraft.world.level.block.state.BlockState t) {
        // Water, lava and powder snow are checked first so each maps to its bucket.
        if (t.is(Blocks.WATER)) {
            return Items.WATER_BUCKET;
        }
        if (t.is(Blocks.LAVA)) {
            return Items.LAVA_BUCKET;
        }
        if (t.is(Blocks.POWDER_SNOW)) {
            return Items.POWDER_SNOW_BUCKET;
        }
        // Any other block uses its own item, which may be air; itemsFor turns that into a count of
        // zero.
        return t.getBlock().asItem();
    }

    /**
     * How many of the item one cell needs. Upper halves and bed heads need none; candles, pickles, eggs, flowers, segments and snow
     * layers count their amount.
     */
    static int itemsFor(net.minecraft.world.level.block.state.BlockState t) {
        if (itemOf(t) == Items.AIR) {
            return 0; // no item places this
        }
        // A door's lower half falls through to 1 and its upper half returns 0 here, so one door is
        // counted once.
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF)
                && t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties
                    .DOUBLE_BLOCK_HALF)
                    == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER) {
            return 0; // the other half of the same 2-tall thing, not a second one
        }
        if (t.getBlock() instanceof net.minecraft.world.level.block.BedBlock
                && t.getValue(net.minecraft.world.level.block.BedBlock.PART)
                    == net.minecraft.world.level.block.state.properties.BedPart.HEAD) {
            return 0; // the foot already counts the bed
        }
        // The amount checks run in order and the first property present wins; a cell with 3
        // candles returns 3.
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.CANDLES)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.CANDLES);
        }
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.PICKLES)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.PICKLES);
        }
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.EGGS)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.EGGS);
        }
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.FLOWER_AMOUNT)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FLOWER_AMOUNT);
        }
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.SEGMENT_AMOUNT)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.SEGMENT_AMOUNT);
        }
        // Only snow counts its layers; other states with a LAYERS property fall through to 1.
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LAYERS)
                && t.is(Blocks.SNOW)) {
            return t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LAYERS);
        }
        return 1;
    }
}
