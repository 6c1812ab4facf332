/*
 * Lists the player's villages fetched from the site, gives each a button that opens it through
 * Village.open, and shows the active village with a button to stop it. init lays out the buttons
 * and starts fetch when nothing is loaded or pending. fetch posts asynchronously, then on the
 * client thread fills rows and message and rebuilds the buttons. extractRenderState repeats init's
 * layout (same start y, same 22-pixel row step and same row limit), so each drawn row lines up
 * with its button.
 */
package com.obvanor.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Your villages, held on the site: pick one to build here, or stop the one in progress. */
public class VillageScreen extends Screen {
    private static final int WHITE = 0xFFFFFFFF, GREY = 0xFF9AA6B8;
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();
    private final Screen parent;

    private record Row(String id, String name, int builds) {}
    /**
     * Any reply or failure after a request leaves this as a list, possibly empty, so later init
     * calls do not fetch again.
     */
    private List<Row> rows = null;   // null: not loaded yet
    private String message = "Loading your villages...";
    /**
     * rebuildWidgets runs init again, so this flag keeps a second request from starting while one
     * is pending.
     */
    private boolean loading = false;

    private int px, py, pw, ph;

    public VillageScreen(Screen parent) {
        super(Component.literal("Villages"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is capped at 320 by 230 and centred; a 300-wide window gives pw 280 and px 10.
        pw = Math.min(320, width - 20);
        ph = Math.min(230, height - 16);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        Village v = Village.active;
        int y = py + 30;
        if (v != null) {
            // Stopping clears the active village and deletes its save, and the rebuild then drops
            // this button because there is no active village left.
            addRenderableWidget(Button.builder(Component.literal(v.placing ? "Put it away" : "Stop this village"), b -> {
                Village.stop(); rebuildWidgets();
            }).bounds(px + pw - 120, y + 12, 110, 20).build());
            // 44 is the 38-pixel active-village box plus a gap, matching the offset in
            // extractRenderState.
            y += 44;
        }

        if (rows == null && !loading) fetch();
        if (rows != null) {
            // Only rows that fit above the bottom buttons get a button: with ph 230 and no active
            // village, (230 - 34 - 30) / 22 gives 7.
            int max = Math.max(0, (py + ph - 34 - y) / 22);
            for (int i = 0; i < rows.size() && i < max; i++) {
                Row r = rows.get(i);
                addRenderableWidget(Button.builder(Component.literal("Build it here"), b -> {
                    // Opening is asynchronous, so the screen closes at once and the loading
                    // message appears in game.
                    Village.open(r.id());
                    minecraft.gui.setScreen(null);
                }).bounds(px + pw - 100, y + i * 22, 90, 20).build());
            }
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(px + 10, py + ph - 26, 70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Open the planner"), b ->
                ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://www.mod-site.example/village-planner")))
                .bounds(px + pw - 120, py + ph - 26, 110, 20).build());
    }

    private void fetch() {
        String t = Account.token();
        // Without a token, rows stays null and loading stays false, so the next init tries again.
        if (t == null) { message = "Link your account first: Settings, Account tab."; return; }
        loading = true;
        var mc = Minecraft.getInstance();
        HTTP.sendAsync(Village.post("villages", t, new JsonObject()), HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            // mc.execute runs this on the client thread, the same thread that reads these fields
            // when rendering.
            loading = false;
            if (err != null) { message = "Could not reach mod-site.example."; return; }
            try {
                var o = JsonParser.parseString(res.body()).getAsJsonObject();
                if (res.statusCode() != 200) {
                    message = o.has("error") ? o.get("error").getAsString() : "Your villages could not be loaded.";
                    rows = new ArrayList<>();
                } else {
                    var out = new ArrayList<Row>();
                    for (JsonElement e : o.getAsJsonArray("villages")) {
                        var r = e.getAsJsonObject();
                        // Villages with no builds are left out, so an empty list gives the "No
                        // villages yet" message.
                        if (r.get("builds").getAsInt() > 0) out.add(new Row(r.get("id").getAsString(), r.get("name").getAsString(), r.get("builds").getAsInt()));
                    }
                    rows = out;
                    message = out.isEmpty() ? "No villages yet: lay one out in the Village Planner on mod-site.example." : null;
                }
            } catch (Exception e) {
                message = "Your villages could not be read.";
                rows = new ArrayList<>();
            }
            // If another screen is now shown, this one's widgets are not rebuilt.
            if (minecraft.gui.screen() == this) rebuildWidgets();
        }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);
        g.fill(px, py, px + pw, py + ph, 0xF0101318);
        g.outline(px, py, pw, ph, 0xFF000000);
        int lx = GorilloGuide.drawLogo(g, font, px + 10, py + 9);
        g.text(font, "  Villages", lx, py + 9, GREY, false);
        g.text(font, "ULTIMATE", px + pw - 10 - font.width("ULTIMATE"), py + 9, 0xFFE7C987, false);

        Village v = Village.active;
        int y = py + 30;
        if (v != null) {
            g.fill(px + 10, y, px + pw - 10, y + 38, 0x60242A33);
            // The name is cut at pw - 140 so it stays clear of the 120-pixel stop button.
            g.text(font, font.plainSubstrByWidth("Here: " + v.name, pw - 140), px + 16, y + 6, Theme.brand(), false);
            g.text(font, v.placing ? "Not put down yet" : v.built.size() + " of " + v.items.size() + " built", px + 16, y + 20, WHITE, false);
            y += 44;
        }

        // After a successful load with rows, message is null, so this text never overlaps a filled
        // list.
        if (message != null) g.textWithWordWrap(font, Component.literal(message), px + 14, y + 6, pw - 28, GREY);

        if (rows != null) {
            int max = Math.max(0, (py + ph - 34 - y) / 22);
            for (int i = 0; i < rows.size() && i < max; i++) {
                Row r = rows.get(i);
                int ry = y + i * 22;
                g.fill(px + 10, ry, px + pw - 104, ry + 20, 0x60242A33);
                String line = r.name() + "  (" + r.builds() + (r.builds() == 1 ? " build)" : " builds)");
                // The text is cut at pw - 124 so it ends inside the row box, which stops at pw -
                // 104, left of the button.
                g.text(font, font.plainSubstrByWidth(line, pw - 124), px + 14, ry + 6, WHITE, false);
            }
        }
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    /**
     * Left empty because extractRenderState draws its own dimmed backdrop.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
