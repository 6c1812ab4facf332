/*
 * A client screen that fetches one build's material counts over HTTP, merges them into one entry
 * per item and lists them with how many of each the player holds. The constructor calls fetch,
 * whose callback runs on the client thread and sets either needs or error; until needs is set, the
 * frame shows a loading line or that error instead of the list. init computes the geometry that
 * extractRenderState and mouseClicked both read, and rows rebuilds the visible rows every frame
 * for the tab chosen by raw. Clicks, scrolling and the note only change fields that the next frame
 * reads.
 */
package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A preview of a build's material list, with how much of each item the player
 * already holds. Fetched from /api/build-voxel for the given slug.
 */
public class MaterialsPreviewScreen extends Screen {
    private static final int WHITE = 0xFFFFFFFF, GREY = 0xFF9AA6B8;
    private static final int GREEN = 0xFF7BD88F, RED = 0xFFFF7A6E;
    /**
     * Row height in pixels, shared by row layout, the scroll clamp and the wheel step.
     */
    private static final int ROW = 20;

    private final Screen parent;
    private final String slug, buildName;

    private static int brand() {
        return Theme.brand();
    }

    /**
     * Stays null while loading and after a failure, and error is set only on failure, so the two
     * together tell loading, failed and loaded apart.
     */
    private List<Materials.Need> needs = null;
    private String error = null;
    /** The tab: false = the usable list, true = what to gather first (VIP). */
    private boolean raw = false;
    /** A transient message under the list (the locked-tab hint). */
    private String note = null;

    /**
     * Pixel offset into the list; it is clamped only while rendering, so between frames it may sit
     * out of range.
     */
    private double scroll = 0;
    /**
     * Set in init and read by rendering and click handling, so init must run before either.
     */
    private int listX, listY, listW, listH, tabY;

    public MaterialsPreviewScreen(Screen parent, String slug, String buildName) {
        super(Component.literal("Material list"));
        this.parent = parent;
        this.slug = slug;
        this.buildName = buildName;
        fetch();
    }

    /** Loads the material list from the API; runs once on construction. */
    private void fetch() {
        HttpRequest req = HttpRequest.newBuilder(URI.create(
                GorilloGuide.api() + "/api/build-voxel?part=materials&slug=" + slug))
                .timeout(Duration.ofSeconds(20)).header("Accept", "application/json").GET().build();
        // The callback hops onto the client thread, so needs and error are written on the same
        // thread that renders them. When err is set, res is null, and the short-circuit keeps
        // res.statusCode() from running.
        BrowseScreen.HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) ->
                Minecraft.getInstance().execute(() -> {
            if (err != null || res.statusCode() != 200) {
                error = "Couldn't load the material list. Check your connection.";
                return;
            }
            try {
                JsonObject body = JsonParser.parseString(res.body()).getAsJsonObject();
                // A missing or non-array "materials" field gives the no-list message rather than
                // the read error.
                JsonArray mats = body.has("materials") && body.get("materials").isJsonArray()
                        ? body.getAsJsonArray("materials") : null;
                if (mats == null) {
                    error = "No material list for this build yet.";
                    return;
                }
                // Insertion order is kept, and merge sums counts when several entries resolve to
                // one item, e.g. 10 and 5 become 15.
                Map<Item, Integer> byItem = new LinkedHashMap<>();
                for (JsonElement e : mats) {
                    JsonObject o = e.getAsJsonObject();
                    // Cuts any block-state suffix from the first "[", so
                    // "oak_stairs[facing=north]" becomes "oak_stairs", and a bare name gets the
                    // minecraft namespace.
                    String name = o.get("name").getAsString().replaceAll("\\[.*$", "");
                    if (!name.contains(":")) name = "minecraft:" + name;
                    if (name.equals("minecraft:fire") || name.equals("minecraft:nether_portal")) {
                        // put, not merge: any number of fire or portal entries still yields
                        // exactly one flint and steel.
                        byItem.put(Items.FLINT_AND_STEEL, 1);
                        continue;
                    }
                    // Excluded names are dropped, except grass_block, which is kept even when
                    // excluded.
                    if (Materials.excluded(name) && !name.equals("minecraft:grass_block")) continue;
                    Identifier id = Identifier.parse(name);
                    // Takes the block's item form first and falls back to the item registry; names
                    // that resolve to neither are dropped.
                    Item item = BuiltInRegistries.BLOCK.getValue(id).asItem();
                    if (item == Items.AIR) item = BuiltInRegistries.ITEM.getValue(id);
                    if (item == Items.AIR) continue;
                    byItem.merge(item, o.get("count").getAsInt(), Integer::sum);
                }
                var mc = Minecraft.getInstance();
                // With no player or with infinite materials there is no inventory, and every have
                // count is 0.
                Inventory inv = mc.player != null && !mc.player.hasInfiniteMaterials() ? mc.player.getInventory() : null;
                List<Materials.Need> out = new ArrayList<>();
                for (var en : byItem.entrySet())
                    out.add(new Materials.Need(en.getKey(), en.getValue(), inv == null ? 0 : Materials.count(inv, en.getKey())));
                // Largest need first; List.sort is stable, so equal needs keep the order they were
                // first seen in.
                out.sort((a, b) -> b.need() - a.need());
                needs = out;
            } catch (RuntimeException e2) {
                error = "Couldn't read the material list.";
            }
        }));
    }

    @Override
    protected void init() {
        int top = 8;
        // Width is capped at 360 and otherwise leaves a 10 px margin each side, e.g. a 300 px
        // screen gives listW 280 and listX 10.
        listW = Math.min(360, width - 20);
        listX = (width - listW) / 2;
        tabY = top + 16;       // the item/raw split header, under the title
        // Below the 20 px tab strip, 14 px holds the column headings drawn at listY - 12.
        listY = tabY + 20 + 14;
        // Leaves 26 px at the bottom for the summary line drawn at height - 16.
        listH = height - listY - 26;

        Button close = Button.builder(Component.literal("\u00d7"), b -> onClose())
                .bounds(listX + listW - 20, top - 4, 20, 20).build();
        close.setTooltip(Tooltip.create(Component.literal("Back to the builds")));
        addRenderableWidget(close);
    }

    /** The visible rows for the current tab: tuples of {item, label, need, have}. */
    private List<Object[]> rows() {
        // Rebuilt on every call, and rendering calls it each frame.
        List<Object[]> out = new ArrayList<>();
        if (needs == null) return out;
        if (!raw) {
            // The items tab reuses the have counts captured when the fetch finished.
            for (var n : needs) out.add(new Object[]{n.item(), new ItemStack(n.item()).getHoverName().getString(),
                    n.need(), n.have()});
            return out;
        }
        var mc = Minecraft.getInstance();
        Inventory inv = mc.player != null && !mc.player.hasInfiniteMaterials() ? mc.player.getInventory() : null;
        // The raw tab recounts the inventory on each call, so its have counts follow the live
        // inventory.
        for (var r : RawMaterials.of(needs)) {
            // "Have" for the log class is every held log combined.
            int have = 0;
            if (inv != null) {
                // The log class counts every stack tagged as a log, across all slots.
                if (r.id().equals("any_log")) {
                    for (int i = 0; i < inv.getContainerSize(); i++)
                        if (inv.getItem(i).is(ItemTags.LOGS))
                            have += inv.getItem(i).getCount();
                } else have = Materials.count(inv, r.item());
            }
            out.add(new Object[]{r.item(), RawMaterials.name(r), r.count(), have});
        }
        return out;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);
        g.fill(listX - 8, 2, listX + listW + 12, height - 2, 0xF0101318);
        g.outline(listX - 8, 2, listW + 20, height - 4, 0xFF000000);

        // Called after the panel fills so the close button draws on top of them.
        super.extractRenderState(g, mouseX, mouseY, delta);  // the close button

        g.text(font, "Materials", listX, 8, brand(), true);
        // The build name is clipped to the width left after the title, minus 40 px for the close
        // button.
        g.text(font, font.plainSubstrByWidth(buildName, listW - font.width("Materials") - 40),
                listX + font.width("Materials") + 8, 8, GREY, false);

        // Creative hides the Have column, so the Need column moves right, from listW - 122 to
        // listW - 76.
        boolean creative = minecraft.player != null && minecraft.player.hasInfiniteMaterials();
        // The items / raw-materials split; the raw tab is locked without VIP.
        int half = listW / 2;
        tab(g, listX, half, "Items", !raw, over(mouseX, mouseY, listX, tabY, half, 20), false);
        // The right tab takes listW - half, so an odd width still fills the strip, e.g. 281 splits
        // into 140 and 141.
        tab(g, listX + half, listW - half, "Raw materials", raw,
                over(mouseX, mouseY, listX + half, tabY, listW - half, 20), !Account.isVip());
        g.fill(listX, tabY + 20, listX + listW, tabY + 21, 0x40FFFFFF);

        int hy = listY - 12;
        g.text(font, "Item", listX + 34, hy, GREY, false);
        g.text(font, "Need", listX + listW - (creative ? 76 : 122), hy, GREY, false);
        if (!creative) g.text(font, "Have", listX + listW - 46, hy, GREY, false);

        List<Object[]> rows = rows();
        // Until needs is set, only the loading or error line is drawn, and the list and summary
        // are skipped.
        if (needs == null) {
            g.centeredText(font, error != null ? error : "Loading the material list...", width / 2, listY + 30,
                    error != null ? RED : GREY);
            return;
        }
        // Clamps scroll to between 0 and content height minus view height, e.g. 30 rows (600 px)
        // in a 400 px view allow at most 200.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() * ROW - listH)));
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < rows.size(); i++) {
            int y = listY + i * ROW - (int) scroll;
            // Rows fully outside the view are skipped, and the scissor clips rows that are only
            // partly visible.
            if (y + ROW < listY || y > listY + listH) continue;
            Object[] r = rows.get(i);
            int need = (int) r[2], have = (int) r[3];
            // Filling to ROW - 1 leaves a 1 px gap between rows, and the shade alternates by row
            // index.
            g.fill(listX, y, listX + listW, y + ROW - 1, i % 2 == 0 ? 0xA0151B26 : 0xA0111620);
            g.item(new ItemStack((Item) r[0]), listX + 8, y + 2);
            g.text(font, font.plainSubstrByWidth((String) r[1], listW - 34 - (creative ? 86 : 130)),
                    listX + 30, y + 6, WHITE, false);
            g.text(font, Materials.stacks((Item) r[0], need), listX + listW - (creative ? 76 : 122), y + 6, WHITE, false);
            if (!creative) g.text(font, String.valueOf(have), listX + listW - 46, y + 6,
                    have >= need ? GREEN : RED, false);
        }
        g.disableScissor();
        MaterialsScreen.scrollBar(g, listX + listW + 3, listY, listH, scroll, rows.size() * ROW);

        int total = 0;
        // The total sums the need column of the current tab only.
        for (Object[] r : rows) total += (int) r[2];
        String sum = rows.size() + (rows.size() == 1 ? " kind" : " kinds") + "  \u00b7  " + total
                + (raw ? " to gather" : " blocks in all");
        // The note replaces the summary until a tab click clears it.
        g.centeredText(font, note != null ? note : sum, width / 2, height - 16, note != null ? brand() : GREY);
    }

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so a point on the shared edge between the tabs belongs to only one of
        // them.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** One tab header; a locked tab carries a VIP badge after its label. */
    private void tab(GuiGraphicsExtractor g, int x, int w, String label, boolean on, boolean hover, boolean locked) {
        // A fill colour of 0 is fully transparent, so an idle, unhovered tab shows the panel
        // behind it.
        g.fill(x, tabY, x + w, tabY + 20, on ? 0xFF1E2636 : hover ? 0xFF181F2C : 0);
        if (on) g.fill(x, tabY + 18, x + w, tabY + 20, brand());
        // The measured width includes the badge and 10 px of gap and padding, so label and badge
        // centre together.
        int lw = font.width(label) + (locked ? font.width("VIP") + 10 : 0);
        int lx = x + (w - lw) / 2;
        g.text(font, label, lx, tabY + 6, on ? WHITE : GREY, false);
        if (locked) {
            int vx = lx + font.width(label) + 5;
            g.fill(vx - 2, tabY + 4, vx + font.width("VIP") + 2, tabY + 15, 0xE0B8862B);
            g.text(font, "VIP", vx, tabY + 6, WHITE, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        double mx = e.x(), my = e.y();
        int half = listW / 2;
        // A click anywhere in the tab strip is consumed, and the half it lands in picks the tab.
        if (over(mx, my, listX, tabY, listW, 20)) {
            boolean toRaw = mx >= listX + half;
            // Without VIP, the raw tab stays unselected and only the hint note is shown.
            if (toRaw && !Account.isVip()) {
                note = "Raw materials is a VIP feature: what to gather first (logs instead of planks).";
                return true;
            }
            note = null;
            // Scroll resets only when the tab actually changes.
            if (toRaw != raw) { raw = toRaw; scroll = 0; }
            return true;
        }
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        // Each wheel notch moves two rows (40 px); any overshoot is clamped on the next frame.
        scroll -= v * ROW * 2;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        return super.keyPressed(e);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing to the game.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }
}
