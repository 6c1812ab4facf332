package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Breaks a list of needed items down through their recipes to raw
 * materials. Recipes come from the bundled recipes.json, with a few
 * smelting steps and hand-written recipes on top.
 */
public final class RawMaterials {
    private RawMaterials() {}

    /** One raw item and how many are needed. */
    public record Raw(Item item, String id, int count) {}

    /** Items that are never broken down further. */
    private static final Set<String> RAW_STOP = Set.of(
        "diamond", "emerald", "coal", "charcoal", "redstone", "lapis_lazuli",
        "quartz", "amethyst_shard", "netherite_scrap", "glowstone_dust",
        "gunpowder", "flint", "clay_ball", "brick", "nether_brick", "string", "leather",
        "blaze_rod", "granite",
        "diorite", "andesite", "dripstone_block", "packed_ice", "blue_ice",
        "magma_block", "melon");

    /** Smelted items and the one item each is smelted from. */
    private static final Map<String, String> SMELT_REDUCE = Map.of(
        "smooth_stone", "stone", "smooth_sandstone", "sandstone",
        "smooth_red_sandstone", "red_sandstone", "smooth_quartz", "quartz_block",
        "glass", "sand");

    /** Recipes given by hand: output count, then one ingredient per slot. */
    private static final Map<String, Object[]> MANUAL = Map.ofEntries(
        Map.entry("sugar", new Object[]{ 1, "sugar_cane" }),
        Map.entry("ender_eye", new Object[]{ 1, "ender_pearl", "blaze_powder" }),
        Map.entry("blaze_powder", new Object[]{ 2, "blaze_rod" }),
        Map.entry("book", new Object[]{ 1, "paper", "paper", "paper", "leather" }),
        Map.entry("writable_book", new Object[]{ 1, "book", "ink_sac", "feather" }),
        Map.entry("paper", new Object[]{ 3, "sugar_cane", "sugar_cane", "sugar_cane" }),
        Map.entry("item_frame", new Object[]{ 1, "stick","stick","stick","stick",
            "leather","stick","stick","stick","stick" }),
        Map.entry("painting", new Object[]{ 1, "stick","stick","stick","stick",
            "white_wool","stick","stick","stick","stick" }));

    /**
     * Loaded once, on first use. A missing or unreadable file leaves an empty object, so only the
     * built-in reductions and MANUAL apply.
     */
    private static JsonObject recipes;
    private static JsonObject recipes() {
        if (recipes == null)
            try (InputStream in = RawMaterials.class.getResourceAsStream(
                    "/assets/obvanor-guide/recipes.json")) {
                recipes = in == null ? new JsonObject() : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) { recipes = new JsonObject(); }
        return recipes;
    }

    /**
     * Anything ending in _ingot or _wool is a leaf and is never broken down.
     */
    private static boolean isRaw(String bare) {
        return RAW_STOP.contains(bare) || bare.equals("any_log")
            || bare.endsWith("_ingot") || bare.endsWith("_wool");
    }

    /**
     * True when a recipe only recolours the item: it takes a dye together
     * with an item of the same kind (same name after the colour).
     */
    private static boolean recolor(String out, JsonArray slots) {
        // "light_blue_wool" cuts at the "_" after "light_blue", so the tail is "_wool". "red_wool"
        // also gives "_wool".
        int cut = out.startsWith("light_") ? out.indexOf('_', 6) : out.indexOf('_');   // light_blue, light_gray: one colour
        String tail = cut >= 0 ? out.substring(cut) : out;
        boolean dye = false, same = false;
        for (JsonElement s : slots) {
            if (s == null || s.isJsonNull()) continue;
            String id = s.getAsJsonObject().get("id").getAsString().replace("minecraft:", "");
            if (id.endsWith("_dye")) dye = true;
            else if (id.endsWith(tail) || id.equals(tail.substring(1))) same = true;
        }
        // For example, red_wool from red_dye and white_wool is a recolour. An ingredient named
        // just "wool" also counts as the same kind.
        return dye && same;
    }

    /** One recipe step: output count and ingredient ids to count. Null if raw or unknown. */
    private static Map.Entry<Integer, Map<String, Integer>> step(String bare) {
        // The raw check comes first, so a raw id is never reduced even if a rule below would match
        // it.
        if (isRaw(bare)) return null;
        if (SMELT_REDUCE.containsKey(bare))
            return Map.entry(1, Map.of(SMELT_REDUCE.get(bare), 1));
        // One ingot makes 9 nuggets, so 20 nuggets need 3 ingots.
        if (bare.endsWith("_nugget"))
            return Map.entry(9, Map.of(bare.replace("_nugget", "_ingot"), 1));
        if (bare.equals("any_planks")) return Map.entry(4, Map.of("any_log", 1));
        JsonElement arr = recipes().get(bare);
        Map<String, Integer> ing = new LinkedHashMap<>();
        if (arr != null && arr.isJsonArray()) {
            // Prefer the first crafting recipe that is not a recolour; the
            // first crafting recipe is the fallback.
            JsonObject pick = null;
            for (JsonElement r : arr.getAsJsonArray()) {
                JsonObject o = r.getAsJsonObject();
                // Only crafting recipes with slots count. Smelting and other types are skipped.
                if (!o.has("type") || !"crafting".equals(o.get("type").getAsString())
                        || !o.has("slots")) continue;
                if (pick == null) pick = o;
                if (!recolor(bare, o.getAsJsonArray("slots"))) { pick = o; break; }
            }
            if (pick != null) {
                for (JsonElement s : pick.getAsJsonArray("slots")) {
                    if (s == null || s.isJsonNull()) continue;
                    JsonObject so = s.getAsJsonObject();
                    String tag = so.has("tag") ? so.get("tag").getAsString().replace("minecraft:", "") : null;
                    // Tagged wood slots collapse to any_planks or any_log, so every wood kind adds
                    // to one total.
                    String id = "planks".equals(tag) ? "any_planks"
                        : "logs".equals(tag) ? "any_log"
                        : so.get("id").getAsString().replace("minecraft:", "");
                    // Every non-empty slot adds one of its item, and repeated slots sum.
                    ing.merge(id, 1, Integer::sum);
                }
                int count = pick.has("count") ? pick.get("count").getAsInt() : 1;
                // A recipe whose slots are all empty falls through to MANUAL.
                if (!ing.isEmpty()) return Map.entry(count, ing);
            }
        }
        // MANUAL is only used when recipes.json gives no usable crafting recipe.
        Object[] m = MANUAL.get(bare);
        if (m != null) {
            for (int i = 1; i < m.length; i++) ing.merge((String) m[i], 1, Integer::sum);
            return Map.entry((int) m[0], ing);
        }
        return null;
    }

    /** The raw materials behind the needed items, most needed first. */
    public static List<Raw> of(List<Materials.Need> needs) {
        // Recipe steps, looked up once per id.
        Map<String, Map.Entry<Integer, Map<String, Integer>>> steps = new HashMap<>();
        Function<String, Map.Entry<Integer, Map<String, Integer>>> get =
            bare -> steps.computeIfAbsent(bare, RawMaterials::stepOrNull);
        // Rank every id by its depth below the needed items, so an item is
        // resolved only after everything that uses it.
        Map<String, Integer> ranks = new HashMap<>();
        Map<String, Integer> demand = new LinkedHashMap<>();   // amount still to resolve per id
        for (var n : needs) {
            String b = BuiltInRegistries.ITEM.getKey(n.item()).getPath()
                .replaceAll("_wall_(hanging_sign|sign|banner)$", "_$1");
            rank(b, 0, new HashSet<>(), ranks, get);
            demand.merge(b, n.need(), Integer::sum);
        }
        List<String> ordered = new ArrayList<>(ranks.keySet());
        // Rank is the deepest level, so every item that uses an id ranks lower and has added its
        // demand before the id is resolved. Ranks stay at most 64, so the subtraction cannot
        // overflow.
        ordered.sort((a, c) -> ranks.get(a) - ranks.get(c));     // shallowest first
        Map<String, Integer> out = new LinkedHashMap<>();
        Set<String> done = new HashSet<>();
        for (String id : ordered) {
            // Marked done first, so an id that appears in its own recipe goes to the output
            // instead of back into demand.
            done.add(id);
            int q = demand.getOrDefault(id, 0);
            if (q <= 0) continue;
            var st = get.apply(id);
            if (st == null) { out.merge(id, q, Integer::sum); continue; }
            // Rounded up to whole batches. For example, 10 planks at 4 per log need 3 batches, so
            // 3 logs.
            int batches = (q + st.getKey() - 1) / st.getKey();
            for (var e : st.getValue().entrySet())
                // An ingredient that was already resolved is counted as raw.
                if (done.contains(e.getKey()))
                    out.merge(e.getKey(), batches * e.getValue(), Integer::sum);
                else demand.merge(e.getKey(), batches * e.getValue(), Integer::sum);
        }
        List<Raw> list = new ArrayList<>();
        for (var e : out.entrySet()) {
            // any_log is shown with the oak log item.
            var it = e.getKey().equals("any_log")
                ? Items.OAK_LOG
                : BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(e.getKey()));
            list.add(new Raw(it, e.getKey(), e.getValue()));
        }
        list.sort((a, b) -> b.count - a.count);
        return list;
    }

    private static Map.Entry<Integer, Map<String, Integer>> stepOrNull(String b) { return step(b); }

    /** Deepest level at which each id is needed; the path guards against cycles. */
    private static void rank(String bare, int r, Set<String> path,
            Map<String, Integer> ranks,
            Function<String, Map.Entry<Integer, Map<String, Integer>>> get) {
        // Depth is capped at 64. An id already on the current path is a cycle and stops here.
        if (path.contains(bare) || r > 64) return;
        Integer cur = ranks.get(bare);
        // Only a deeper level replaces the rank, and then its ingredients are ranked again one
        // level deeper.
        if (cur != null && cur >= r) return;
        ranks.put(bare, r);
        var st = get.apply(bare);
        if (st == null) return;
        // Each branch gets its own copy of the path, so siblings that share an ingredient are not
        // taken for a cycle.
        Set<String> p2 = new HashSet<>(path); p2.add(bare);
        for (String id : st.getValue().keySet()) rank(id, r + 1, p2, ranks, get);
    }

    public static String name(Raw r) {
        if (r.id.equals("any_log")) return "Any log";
        return new ItemStack(r.item).getHoverName().getString();
    }
}
