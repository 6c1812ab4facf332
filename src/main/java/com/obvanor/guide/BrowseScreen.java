/*
 * Shows a browsable list of builds fetched from the site, the player's own builds in progress and
 * saved builds, and a page for a single build. fetch sends an async HTTP request, read turns the
 * answer into a Result off the game thread, and arrived stores it on the game thread and rebuilds
 * the widgets. current() is called from init, drawing and the test hooks, and starts a fetch the
 * first time a list is shown. The results, pending, known and places maps are the state these
 * paths share, and init rebuilds the Chip and Card widgets from that state each time the view
 * changes. Thumbnails are downloaded once per slug into static maps and registered as dynamic
 * textures, which any screen can read through thumb().
 */
package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The build browser: the website's builds in four sorts, the player's own
 * (builds in progress, from the saved places, and the builds saved on the
 * site) and a build's page, which starts it or shows its material list.
 * Thumbnails are kept as textures for the session.
 */
final class BrowseScreen extends Screen {
    /**
     * One client for lists and thumbnails: a connect timeout of ten seconds, and redirects
     * followed except from https to http.
     */
    static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * ARGB colours: the top byte is opaque alpha.
     */
    private static final int WHITE = 0xFFFFFFFF, GREY = 0xFF9AA6B8, RED = 0xFFFF7A6E;
    /**
     * Card pitch in pixels, used for card height, card spacing, scroll clamping and the scroll
     * step.
     */
    private static final int ROW = 36;
    private static int brand() { return Theme.brand(); }

    /** The sorts as the site names them (/api/builds?sort=) and their buttons. */
    private static final String[] SORTS = {"new", "trending", "popular", "name"};
    /**
     * Same order as SORTS, so index i labels sort i.
     */
    private static final String[] SORT_LABELS = {"New", "Trending", "Popular", "Name"};
    /**
     * Also used to test for this exact error: render shows every error but this one in red.
     */
    private static final String OFFLINE = "Could not reach voxelplans.example. Check your connection and try again.";
    private static final String NOT_LINKED = "Not linked. Get a code on voxelplans.example (Account), then type it "
            + "in Settings, Account tab, and the builds you saved there show up here.";

    /** Loaded thumbnails by slug, for the session (the exterior popup shows them too). */
    private static final Map<String, Identifier> THUMBS = new HashMap<>();
    /**
     * Slugs with a thumbnail download in flight or done, so a list that arrives twice does not
     * start a second download; a failed download removes its slug again.
     */
    private static final Set<String> ASKED = new HashSet<>();

    /** A build as the site lists it; placeKey and place are set for a build in progress. */
    private record Entry(String slug, String name, int[] size, int blocks, int steps, boolean vip, String thumb,
                         String placeKey, JsonObject place) {}
    /** A fetched list, or why there is none. */
    private record Result(List<Entry> builds, String error) {}
    /**
     * A saved place file: its key (the file name without .json) and its parsed contents.
     */
    private record Place(String key, JsonObject o) {}

    private final Screen parent;
    /** Lists by key: a sort's name, or "saved". A key in pending but not in results is loading. */
    private final Map<String, Result> results = new HashMap<>();
    /**
     * Each key's latest request. arrived compares against it so that an answer to an older or
     * forgotten request is dropped.
     */
    private final Map<String, CompletableFuture<Result>> pending = new HashMap<>();
    /** Every build seen in a list, by slug: names and sizes for the builds in progress. */
    private final Map<String, Entry> known = new HashMap<>();
    /**
     * Cached scan of the places folder; null means scan again on the next progress() call.
     */
    private List<Place> places;
    /**
     * Index into SORTS of the shown sort.
     */
    private int sort = 0;
    /**
     * mine picks the Mine tab; saved picks its Saved sub-tab and is kept while on All builds, so
     * going back to Mine returns to the same sub-tab.
     */
    private boolean mine, saved;
    private Entry page;            // the open build page, or null for the lists
    /**
     * Pixels scrolled down from the top of the list, clamped by place().
     */
    private double scroll;
    private final List<Card> cards = new ArrayList<>();
    /**
     * Layout in pixels, set in init from the screen size.
     */
    private int listX, listY, listW, listH, tabY, subY;

    /** @param parent the screen to go back to, or null for the game */
    BrowseScreen(Screen parent) {
        super(Component.literal("Builds"));
        this.parent = parent;
        // Starts loading the first sort before the screen opens, so the list is often ready when
        // first drawn.
        fetch(SORTS[0]);
    }

    /** The texture of a build's thumbnail once loaded, or null. */
    static Identifier thumb(String slug) { return THUMBS.get(slug); }

    // ── fetching ──────────────────────────────────────────────

    private void fetch(String key) {
        // "saved" is the only key that goes to the account endpoint; every other key is passed as
        // a sort name.
        boolean own = key.equals("saved");
        HttpRequest.Builder rb;
        try {
            rb = HttpRequest.newBuilder(URI.create(GorilloGuide.api()
                    + (own ? "/api/mod-link?action=saved" : "/api/builds?sort=" + key)))
                    .timeout(Duration.ofSeconds(20)).header("Accept", "application/json");
        } catch (IllegalArgumentException e) {   // a local build file, not a site
            results.put(key, new Result(null, OFFLINE));
            return;
        }
        // The token is sent if there is one; without it the saved list answers 401, which read
        // turns into NOT_LINKED.
        if (Account.token() != null) rb.header("X-GB-Mod-Token", Account.token());
        // The saved list is a POST with an empty body; the sort lists are GETs.
        HttpRequest req = own ? rb.POST(HttpRequest.BodyPublishers.noBody()).build() : rb.GET().build();
        // handle maps both a failed send and an answer to a Result, so the thenAccept below gets a
        // value whatever happens.
        CompletableFuture<Result> f = HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).handle(BrowseScreen::read);
        pending.put(key, f);
        // Drops the old list so the view shows "loading" until the new answer arrives.
        results.remove(key);
        // The network thread hands the result to the game thread, where screen state is changed.
        f.thenAccept(r -> Minecraft.getInstance().execute(() -> arrived(key, f, r)));
    }

    /** Reads a list answer (off the game thread: no game state here). */
    private static Result read(HttpResponse<String> res, Throwable err) {
        if (err != null) return new Result(null, OFFLINE);
        // 401 is checked before parsing, because the body may not be JSON.
        if (res.statusCode() == 401) return new Result(null, NOT_LINKED);
        try {
            JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
            // A reply that is not 200, or has no builds array, shows the server's "error" text if
            // present, else the status code, e.g. "The builds could not be loaded (503)."
            if (res.statusCode() != 200 || !o.has("builds"))
                return new Result(null, o.has("error") ? o.get("error").getAsString()
                        : "The builds could not be loaded (" + res.statusCode() + ").");
            List<Entry> out = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("builds")) {
                JsonObject b = e.getAsJsonObject();
                // A size is kept only if it is an array of exactly three numbers, otherwise null
                // and the size line is left out.
                JsonArray s = b.has("size") && b.get("size").isJsonArray() ? b.getAsJsonArray("size") : null;
                String slug = b.get("slug").getAsString();
                // A missing name falls back to the slug; slug has no fallback, so an entry without
                // one makes get("slug") throw and the catch below reports the whole list as
                // unreadable.
                out.add(new Entry(slug, b.has("name") ? b.get("name").getAsString() : slug,
                        s != null && s.size() == 3 ? new int[]{s.get(0).getAsInt(), s.get(1).getAsInt(), s.get(2).getAsInt()} : null,
                        b.has("blocks") ? b.get("blocks").getAsInt() : 0, b.has("steps") ? b.get("steps").getAsInt() : 0,
                        b.has("vip") && b.get("vip").getAsBoolean(), b.has("thumb") ? b.get("thumb").getAsString() : null,
                        null, null));
            }
            return new Result(out, null);
        } catch (RuntimeException e) {
            return new Result(null, "The builds could not be read (" + res.statusCode() + ").");
        }
    }

    /** On the game thread: keep the list, ask for its thumbnails and show it. */
    private void arrived(String key, CompletableFuture<Result> f, Result r) {
        // Returns if a newer request replaced this one, if pending was cleared (the link button
        // does that), or if settle already delivered this same Result.
        if (pending.get(key) != f || results.get(key) == r) return;   // superseded, or already here
        results.put(key, r);
        if (r.builds() != null)
            for (Entry e : r.builds()) { known.put(e.slug(), e); fetchThumb(e); }
        // width stays 0 until init has run; a page being open keeps its own widgets.
        if (page == null && width > 0) rebuildWidgets();
    }

    /** Test hooks: waits for a list still loading, so the hook reports what it shows. */
    private void settle(String key) {
        // Nothing to wait for when the view is local (null key), when nothing was requested, or
        // when the answer is already in.
        CompletableFuture<Result> f = key == null ? null : pending.get(key);
        if (f == null || results.containsKey(key)) return;
        // Blocks the calling thread up to 15 seconds; on a timeout or failure the list stays
        // loading.
        try { arrived(key, f, f.get(15, TimeUnit.SECONDS)); } catch (Exception ignored) {}
    }

    /** Fetches a thumbnail, decodes it and registers it as obvanor-guide:thumb/<slug>. */
    private static void fetchThumb(Entry e) {
        // Skips builds without a thumb, slugs already loaded, and slugs whose download is in
        // flight (ASKED.add returns false).
        if (e.thumb() == null || THUMBS.containsKey(e.slug()) || !ASKED.add(e.slug())) return;
        Minecraft mc = Minecraft.getInstance();
        HttpRequest req;
        try {
            // The thumb path is resolved against the API base plus "/", so a relative path like
            // "img/a.png" lands under it and an absolute URL is used as is.
            req = HttpRequest.newBuilder(URI.create(GorilloGuide.api() + "/").resolve(e.thumb()))
                    .timeout(Duration.ofSeconds(20)).GET().build();
        } catch (IllegalArgumentException x) { return; }
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((res, err) -> {
            BufferedImage img = null;
            try {
                // A non-200 answer or bytes ImageIO cannot decode leave img null.
                if (err == null && res.statusCode() == 200) img = ImageIO.read(new ByteArrayInputStream(res.body()));
            } catch (Exception ignored) { }
            // A final copy so the lambda below can capture it.
            BufferedImage pic = img;
            mc.execute(() -> {
                // Removing the slug from ASKED lets the next arrival of a list containing it try
                // again.
                if (pic == null) { ASKED.remove(e.slug()); return; }   // asked again with the next list
                NativeImage ni = new NativeImage(pic.getWidth(), pic.getHeight(), false);
                for (int y = 0; y < pic.getHeight(); y++)
                    for (int x = 0; x < pic.getWidth(); x++) ni.setPixel(x, y, pic.getRGB(x, y));
                Identifier id = Identifier.fromNamespaceAndPath(GorilloGuide.MOD_ID,
                        "thumb/" + e.slug().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
                mc.getTextureManager().register(id, new DynamicTexture(() -> "obvanor thumb " + e.slug(), ni));
                THUMBS.put(e.slug(), id);
            });
        });
    }

    // ── what is shown ─────────────────────────────────────────

    /** The shown list's key: a sort, "saved", or null for the builds in progress (kept here, not on the site). */
    private String viewKey() { return !mine ? SORTS[sort] : saved ? "saved" : null; }

    /** The shown list; null while it loads. */
    private Result current() {
        // The in-progress list is rebuilt from local files on every call, with no request.
        if (mine && !saved) return new Result(progress(), null);
        // Without a token the saved list is not requested at all.
        if (mine && Account.token() == null) return new Result(null, NOT_LINKED);
        String key = viewKey();
        // First look at a list starts its fetch; pending then stops repeated fetches while it
        // loads.
        if (!results.containsKey(key) && !pending.containsKey(key)) fetch(key);
        return results.get(key);
    }

    /** The builds in progress: one saved place per world (places/<world>.json), this world first. */
    private List<Entry> progress() {
        if (places == null) {
            places = new ArrayList<>();
            // A missing folder makes Files.list throw, which the catch below takes as "nothing in
            // progress".
            try (Stream<Path> files = Files.list(Account.dir().resolve("places"))) {
                // Village files live in the same folder but are not builds; sorting gives a stable
                // order by file name.
                for (Path f : files.filter(p -> p.toString().endsWith(".json") && !p.toString().endsWith(".village.json"))
                        .sorted().toList()) {
                    String key = f.getFileName().toString().replaceAll("\\.json$", "");
                    JsonObject o = Places.load(key);
                    // A file that fails to load or has no slug is skipped.
                    if (o != null && o.has("slug")) places.add(new Place(key, o));
                }
            } catch (Exception ignored) { }   // no places folder yet: nothing in progress
        }
        String here = Places.worldKey();
        Guide g = GorilloGuide.guide;
        List<Entry> out = new ArrayList<>();
        for (Place p : places) {
            String slug = p.o().get("slug").getAsString();
            Entry k = known.get(slug);
            // Name from any list seen so far, else from the build now being followed if it is the
            // same slug, else the slug itself.
            String name = k != null ? k.name() : g != null && g.slug.equals(slug) ? g.name : slug;
            Entry e = new Entry(slug, name, k == null ? null : k.size(), k == null ? 0 : k.blocks(),
                    k == null ? 0 : k.steps(), k != null && k.vip(), k == null ? null : k.thumb(), p.key(), p.o());
            // The current world's build goes first; the rest keep file-name order.
            if (p.key().equals(here)) out.add(0, e); else out.add(e);
        }
        return out;
    }

    /** Where a build in progress is: "step 4 of 38, this world". */
    private static String progressText(Entry e) {
        JsonObject p = e.place();
        String k = e.placeKey();
        // Any key other than this world's loses its first three characters, e.g. "mp-abc" becomes
        // "server abc".
        String where = k.equals(Places.worldKey()) ? "this world"
                : (k.startsWith("mp-") ? "server " : "world ") + k.substring(Math.min(3, k.length()));
        boolean layers = p.has("mode") && p.get("mode").getAsString().equals("layers");
        // Order of precedence: finished, then placed but not started, then the position; the
        // stored step is 0-based, so step 3 reads "step 4 of 38".
        String at = p.has("done") && p.get("done").getAsBoolean() ? "finished"
                : p.has("preview") && p.get("preview").getAsBoolean() ? "placed, not started"
                : (layers ? "layer " : "step ") + ((p.has("step") ? p.get("step").getAsInt() : 0) + 1)
                        + (!layers && e.steps() > 0 ? " of " + e.steps() : "");
        return at + ", " + where;
    }

    // ── layout ────────────────────────────────────────────────

    @Override
    protected void init() {
        // Panel at most 380 wide with a 10-pixel margin each side; at width 300 it is 280 wide
        // starting at x 10.
        listW = Math.min(380, width - 20);
        listX = (width - listW) / 2;
        tabY = 28;
        subY = tabY + 26;
        listY = subY + 24;
        // listY comes to 78; the list ends 26 above the bottom, leaving room for the count line.
        listH = height - listY - 26;
        // rebuildWidgets has removed the old widgets, so the stale Card references go too.
        cards.clear();

        Button close = Button.builder(Component.literal("\u00d7"), b -> onClose())
                .bounds(listX + listW - 20, 4, 20, 20).build();
        close.setTooltip(Tooltip.create(Component.literal(page != null ? "Back to the builds" : "Close")));
        addRenderableWidget(close);
        // A build page has only the close button and its own two buttons, no tabs.
        if (page != null) { pageButtons(); return; }

        int half = listW / 2;
        addRenderableWidget(new Chip(listX, tabY, half, 20, "All builds", true, () -> !mine, () -> show(false, saved)));
        addRenderableWidget(new Chip(listX + half, tabY, listW - half, 20, "Mine", true, () -> mine, () -> show(true, saved)));
        if (!mine) {
            // Four sort chips with 4-pixel gaps; at listW 380 each is 92 wide at x offsets 0, 96,
            // 192 and 288.
            int w = (listW - 12) / 4;
            for (int i = 0; i < 4; i++) {
                int n = i;
                // The last chip takes whatever width is left, so its right edge lines up with the
                // list even when the division rounds down.
                addRenderableWidget(new Chip(listX + i * (w + 4), subY, i == 3 ? listW - 3 * (w + 4) : w, 18, SORT_LABELS[i], false,
                        () -> sort == n, () -> { sort = n; scroll = 0; rebuildWidgets(); }));
            }
        } else {
            int w = (listW - 4) / 2;
            addRenderableWidget(new Chip(listX, subY, w, 18, "In progress", false, () -> !saved, () -> show(true, false)));
            addRenderableWidget(new Chip(listX + w + 4, subY, listW - w - 4, 18, "Saved", false, () -> saved, () -> show(true, true)));
        }

        // May start a fetch; null means still loading, and then no cards are added.
        Result r = current();
        if (r != null && r.builds() != null) {
            for (Entry e : r.builds()) cards.add(addRenderableWidget(new Card(e)));
            place();
        } else if (r != null && r.error().equals(NOT_LINKED)) {
            // Puts the button under the wrapped message, which render draws from listY + 30 at 10
            // pixels a line.
            int by = listY + 30 + font.split(r.error(), listW - 20).size() * 10 + 6;
            addRenderableWidget(Button.builder(Component.literal("Link your account"), b -> {
                // Forgetting both the result and the request makes current() fetch again with the
                // new token on return, and makes any reply still in flight get dropped by arrived.
                results.remove(viewKey());
                pending.remove(viewKey());
                minecraft.gui.setScreen(new SettingsScreen(this, 3));
            }).bounds(width / 2 - 60, by, 120, 20).build());
        }
    }

    /** A build's page: Build it and Material list under the picture. */
    private void pageButtons() {
        Entry e = page;
        // Buttons sit at tabY + 104, just under the 96-pixel thumbnail drawn at tabY.
        int w = (listW - 4) / 2, y = tabY + 104;
        Button build = addRenderableWidget(Button.builder(Component.literal("Build it"), b -> {
            // Continues the saved place only when it belongs to this world; elsewhere the build
            // starts fresh.
            if (e.place() != null && e.placeKey().equals(Places.worldKey())) GorilloGuide.loadPlaced(e.slug(), e.place());
            else GorilloGuide.load(e.slug());
            minecraft.gui.setScreen(null);
        }).bounds(listX, y, w, 20).build());
        // Without a world there is nowhere to build, so the button stays visible but disabled.
        if (minecraft.player == null || minecraft.level == null) {
            build.active = false;
            build.setTooltip(Tooltip.create(Component.literal("Join a world first, then build it there.")));
        }
        addRenderableWidget(Button.builder(Component.literal("Material list"),
                b -> minecraft.gui.setScreen(new MaterialsPreviewScreen(this, e.slug(), e.name())))
                .bounds(listX + w + 4, y, listW - w - 4, 20).build());
    }

    /** Puts the cards at the scroll; those out of the list are hidden. */
    private void place() {
        // Clamps to the scrollable range: 10 cards make 360 pixels, and with listH 300 scroll
        // stays between 0 and 60.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, cards.size() * ROW - listH)));
        for (int i = 0; i < cards.size(); i++) {
            Card c = cards.get(i);
            c.setY(listY + i * ROW - (int) scroll);
            // A card is shown if any part of it overlaps the list area; the scissor in Card trims
            // the rest.
            c.visible = c.getY() + ROW > listY && c.getY() < listY + listH;
        }
    }

    private void show(boolean toMine, boolean toSaved) {
        mine = toMine;
        saved = toSaved;
        page = null;
        scroll = 0;
        // The Saved sub-tab and All builds keep the cached scan.
        if (mine && !saved) places = null;   // read again: the saved places change as you build
        rebuildWidgets();
    }

    /** Opens a build's page; a build in progress in this world carries on from its saved place. */
    private void open(Entry e) {
        // Whichever list the build was opened from, this world's place file decides whether it
        // shows as in progress here.
        JsonObject here = Places.load(Places.worldKey());   // this world's build in progress wins
        if (here != null && here.has("slug") && here.get("slug").getAsString().equals(e.slug()))
            e = new Entry(e.slug(), e.name(), e.size(), e.blocks(), e.steps(), e.vip(), e.thumb(), Places.worldKey(), here);
        page = e;
        rebuildWidgets();
    }

    // ── drawing ───────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);
        // The panel is drawn before super, so the widgets appear on top of it.
        g.fill(listX - 8, 2, listX + listW + 12, height - 2, 0xF0101318);
        g.outline(listX - 8, 2, listW + 20, height - 4, 0xFF000000);
        int x = GorilloGuide.drawLogo(g, font, listX, 10);
        g.text(font, "Builds", x + 8, 10, GREY, false);
        // A thin line under the tab row, only on the lists.
        if (page == null) g.fill(listX, tabY + 20, listX + listW, tabY + 21, 0x40FFFFFF);
        super.extractRenderState(g, mouseX, mouseY, delta);
        if (page != null) { drawPage(g); return; }

        Result r = current();
        // Loading comes first, then an error, then one empty-list message per view; null means
        // there are cards to show.
        String msg = r == null ? "Loading the builds..." : r.error() != null ? r.error()
                : !r.builds().isEmpty() ? null : !mine ? "No builds on voxelplans.example yet."
                : saved ? "No saved builds yet. Save builds on voxelplans.example and they show up here."
                : "Nothing in progress. A build you start is kept here, per world, until you finish it or put it away.";
        if (msg != null) {
            // Not-linked and empty-list messages are grey; other errors are red.
            boolean bad = r != null && r.error() != null && !r.error().equals(NOT_LINKED);
            int y = listY + 30;
            for (String line : font.split(msg, listW - 20)) { g.centeredText(font, line, width / 2, y, bad ? RED : GREY); y += 10; }
            return;
        }
        MaterialsScreen.scrollBar(g, listX + listW + 3, listY, listH, scroll, cards.size() * ROW);
        int n = r.builds().size();
        // Singular for exactly one build.
        g.centeredText(font, n + (n == 1 ? " build" : " builds") + "  \u00b7  click one to see it",
                width / 2, height - 16, GREY);
    }

    private void drawPage(GuiGraphicsExtractor g) {
        Entry e = page;
        thumbBox(g, e.slug(), listX, tabY, 96);
        int tx = listX + 106, tw = listW - 106, y = tabY + 2;
        // Leaves 30 pixels for the VIP badge when there is one.
        String name = font.plainSubstrByWidth(e.name(), tw - (e.vip() ? 30 : 0));
        g.text(font, name, tx, y, brand(), true);
        if (e.vip()) vip(g, tx + font.width(name) + 7, y);
        y += 16;
        // fact returns the next line's y, so missing facts leave no gap.
        if (e.size() != null) y = fact(g, tx, y, "Size", e.size()[0] + " \u00d7 " + e.size()[1] + " \u00d7 " + e.size()[2]);
        if (e.blocks() > 0) y = fact(g, tx, y, "Blocks", String.valueOf(e.blocks()));
        if (e.steps() > 0) y = fact(g, tx, y, "Steps", String.valueOf(e.steps()));
        List<String> notes = new ArrayList<>();
        if (e.place() != null)
            notes.add("In progress: " + progressText(e) + ". " + (e.placeKey().equals(Places.worldKey())
                    ? "Build it carries on where you left off." : "Building it here starts it fresh."));
        Guide cur = GorilloGuide.guide;
        if (cur != null && !cur.slug.equals(e.slug()) && minecraft.level != null)
            notes.add("You are following " + cur.name + " here. Building this one puts it away; its blocks stay.");
        if (e.vip() && !Account.isVip()) notes.add("A VIP build: it loads for VIP and Ultimate accounts.");
        // Notes start no higher than tabY + 132, below the buttons at tabY + 104 to tabY + 124.
        y = Math.max(y + 4, tabY + 132);
        for (String note : notes)
            for (String line : font.split(note, listW)) {
                // The VIP note is the only one in the brand colour.
                g.text(font, line, listX, y, note.startsWith("A VIP") ? brand() : GREY, false);
                y += 10;
            }
    }

    private int fact(GuiGraphicsExtractor g, int x, int y, String label, String value) {
        g.text(font, label, x, y, GREY, false);
        g.text(font, value, x + 44, y, WHITE, false);
        return y + 12;
    }

    private void vip(GuiGraphicsExtractor g, int x, int y) {
        // Badge background reaches 2 pixels past the text on each side.
        g.fill(x - 2, y - 2, x + font.width("VIP") + 2, y + 9, 0xE0B8862B);
        g.text(font, "VIP", x, y, WHITE, false);
    }

    /** The thumbnail, or a dark square while it loads (or when there is none). */
    private void thumbBox(GuiGraphicsExtractor g, String slug, int x, int y, int s) {
        Identifier id = thumb(slug);
        if (id != null) g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0f, 0f, s, s, 256, 256, 256, 256);
        else g.fill(x, y, x + s, y + s, 0xFF0D1117);
        g.outline(x, y, s, s, 0xFF3A4458);
    }

    /**
     * Left empty because render draws its own dimming and panel.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) { }

    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        // One wheel notch moves one card; scrolling up (positive v) lowers the offset.
        scroll -= v * ROW;
        place();
        return true;
    }

    /** Escape and the close button: from a page back to the builds, else out. */
    @Override
    public void onClose() {
        // On a page, close and Escape go back to the list instead of leaving the screen.
        if (page != null) { page = null; rebuildWidgets(); return; }
        minecraft.gui.setScreen(parent);
    }

    @Override public boolean isPauseScreen() { return true; }

    /** A tab (the MaterialsScreen look) or a sort button (the dropdown-box look). */
    private final class Chip extends Button {
        /**
         * True draws the tab look with an underline when selected; false draws the boxed sort
         * look.
         */
        private final boolean tab;
        /**
         * Read on each frame, so a chip's highlight follows the screen state with no rebuild.
         */
        private final BooleanSupplier on;

        Chip(int x, int y, int w, int h, String label, boolean tab, BooleanSupplier on, Runnable run) {
            super(x, y, w, h, Component.literal(label), b -> run.run(), DEFAULT_NARRATION);
            this.tab = tab;
            this.on = on;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
            boolean sel = on.getAsBoolean(), hot = isHoveredOrFocused();
            int x = getX(), y = getY();
            if (tab) {
                // A fill of 0 is fully transparent, so an idle tab shows only the panel.
                g.fill(x, y, x + width, y + height, sel ? 0xFF1E2636 : hot ? 0xFF181F2C : 0);
                if (sel) g.fill(x, y + height - 2, x + width, y + height, brand());
            } else {
                g.fill(x, y, x + width, y + height, sel || hot ? 0xFF262F3E : 0xFF1A2130);
                g.outline(x, y, width, height, sel ? brand() : 0xFF3A4458);
            }
            // Centres the 8-pixel-high text vertically in the chip.
            g.centeredText(font, getMessage().getString(), x + width / 2, y + (height - 8) / 2, sel ? WHITE : GREY);
        }
    }

    /** One build in the list: thumbnail, name, size and blocks (or where it is, in progress). */
    private final class Card extends Button {
        private final Entry e;

        Card(Entry e) {
            // Height ROW - 2 leaves a 2-pixel gap between cards; place() sets the real y.
            super(listX, listY, listW, ROW - 2, Component.literal(e.name()), b -> open(e), DEFAULT_NARRATION);
            this.e = e;
        }

        @Override public boolean isMouseOver(double mx, double my) {
            // Cards partly scrolled out of the list take no hover or clicks outside it.
            return super.isMouseOver(mx, my) && my >= listY && my < listY + listH;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            boolean hot = isHoveredOrFocused() && my >= listY && my < listY + listH;
            // Clips the card to the list, so a half-visible card is cut at the edge.
            g.enableScissor(listX, listY, listX + listW, listY + listH);
            g.fill(x, y, x + width, y + height, hot ? 0xC0222B3A : 0xA0151B26);
            if (hot) g.outline(x, y, width, height, brand());
            thumbBox(g, e.slug(), x + 2, y + 1, ROW - 4);
            String name = font.plainSubstrByWidth(e.name(), width - 50 - (e.vip() ? 30 : 0));
            g.text(font, name, x + ROW + 4, y + 6, WHITE, false);
            if (e.vip()) vip(g, x + ROW + 4 + font.width(name) + 7, y + 6);
            // A build in progress shows where it is; other builds show size and block count, e.g.
            // "5 × 7 × 9  ·  240 blocks".
            String sub = e.place() != null ? progressText(e)
                    : (e.size() != null ? e.size()[0] + " \u00d7 " + e.size()[1] + " \u00d7 " + e.size()[2] + "  \u00b7  " : "")
                            + e.blocks() + " blocks";
            g.text(font, font.plainSubstrByWidth(sub, width - 50), x + ROW + 4, y + 19, GREY, false);
            g.disableScissor();
        }
    }

    // ── test hooks ────────────────────────────────────────────

    /** One line: what is shown ("list new, 6 builds", "page <slug>", "list new, loading", the error). */
    String testState() {
        if (page != null) return "page " + page.slug();
        // Waits for the list first, so the hook reports what arrived rather than "loading".
        settle(viewKey());
        Result r = current();
        String what = mine ? (saved ? "saved" : "in progress") : "list " + SORTS[sort];
        if (r == null) return what + ", loading";
        if (r.error() != null) return what + ": " + r.error();
        return what + ", " + r.builds().size() + (r.builds().size() == 1 ? " build" : " builds");
    }

    /** Switches to sort n (as its button does); returns the sort's name and the slugs in order. */
    String testSort(int n) {
        page = null;
        mine = false;
        // floorMod wraps any number to 0..3, e.g. -1 selects sort 3.
        sort = Math.floorMod(n, 4);
        scroll = 0;
        // Starts the fetch so that settle has something to wait for.
        current();
        settle(SORTS[sort]);
        rebuildWidgets();
        return SORTS[sort] + ": " + slugs(current(), false);
    }

    void testMine() { show(true, false); }

    void testSaved() {
        show(true, true);
        // show only rebuilds; settle then waits for the saved answer.
        settle("saved");
    }

    /** The Mine list shown: "1 build: small-spruce-house (step 4 of 38, this world)", "not linked", an error. */
    String testMineState() {
        Result r = current();
        if (r != null && NOT_LINKED.equals(r.error())) return "not linked";
        // For a missing list this reports "loading" or the error text.
        if (r == null || r.builds() == null) return slugs(r, true);
        int n = r.builds().size();
        return n + (n == 1 ? " build" : " builds") + (n > 0 ? ": " + slugs(r, true) : "");
    }

    void testOpenFirst() {
        settle(viewKey());
        Result r = current();
        // Does nothing while the list is loading, failed or empty.
        if (r != null && r.builds() != null && !r.builds().isEmpty()) open(r.builds().get(0));
    }

    private static String slugs(Result r, boolean where) {
        // Same order of checks as the hooks above: loading, then error, then empty.
        if (r == null) return "loading";
        if (r.error() != null) return r.error();
        if (r.builds().isEmpty()) return "none";
        return r.builds().stream().map(e -> e.slug() + (where && e.place() != null ? " (" + progressText(e) + ")" : ""))
                .collect(Collectors.joining(", "));
    }
}
