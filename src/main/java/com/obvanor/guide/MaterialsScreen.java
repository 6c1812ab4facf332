package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tick-off materials list. Ticks are saved per guide slug, so each build keeps
 * its own list. The scope dropdown shows the whole build, the exterior, the
 * interior, everything from this step on, or this step alone. Click a row
 * anywhere to tick it. Ticks are stored locally.
 */
public class MaterialsScreen extends Screen {

    private static final int WHITE = 0xFFFFFFFF, GREY = 0xFF9AA6B8, GREEN = 0xFF7BD88F, RED = 0xFFFF7A6E;
    private static int brand() { return Theme.brand(); }

    // what the list covers: whole build, exterior, interior, from this step, this step
    private static final String[] SCOPES = {"Whole build", "Exterior only", "Interior only", "From this step", "This step"};
    /** how ticked-off rows show. Shared by every guide. */
    private static final String[] TICKED = {"Crossed out", "Moved to the end", "Hidden"};
    /**
     * Kept static, so the chosen scope carries over to the next guide and the next time the screen
     * opens; init() moves it back to 0 if that guide has no exterior.
     */
    private static int scope = 0;
    /** 0 stay where they are, 1 moved to the end, 2 hidden. */
    private static int tickedMode = 0;

    private final Screen parent;
    private final Guide guide;   // what the ticks belong to
    private final Set<String> ticked;

    /**
     * key is the tick key: the item's registry id, or "raw:" plus the raw id on the raw tab. need
     * and have are counts of single items.
     */
    private record Line(Item item, String key, String name, int need, int have) {
        boolean short_() { return have < need; }
    }
    private List<Line> rows = new ArrayList<>();
    private List<Line> all = new ArrayList<>();   // every row, ticked ones too, for the summary
    /** raw basics view (VIP). */
    private static boolean raw = false;

    private boolean vipNote = false;
    private double scroll = 0;
    private int listX, listY, listW, listH;
    private static final int ROW = 20;
    private int dropY, scopeX, scopeW, tickX, tickW, tabY;
    private int openDrop = -1;            // which dropdown is open: 0 list, 1 ticked, -1 none
    private static final int DROP_ROW = 16;

    public MaterialsScreen(Screen parent, Guide guide) {
        super(Component.literal("Material list"));
        this.parent = parent; this.guide = guide;
        this.ticked = load(guide.slug);
    }

    @Override
    protected void init() {
        int top = 8;
        listW = Math.min(360, width - 20);
        listX = (width - listW) / 2;
        // BOTH dropdowns built together, from the SAME x, w and y, so their
        // arrows always line up in one column.
        dropY = top + 13;
        scopeX = listX;
        // With listW 360 this is (360 - 28) / 2 = 166.
        scopeW = Math.min(170, (listW - 28) / 2);       // big enough for "Exterior only"
        tickX = scopeX + scopeW + 4;
        // With listW 360 and scopeW 166 this is 336 - 166 - 4 = 166, so at full width both boxes
        // are the same size.
        tickW = Math.min(170, (listW - 16 - 8) - scopeW - 4);
        tabY = top + 40;
        // 20 for the tab row, plus 14 for the column headings drawn at listY - 12.
        listY = tabY + 20 + 14;
        listH = height - listY - 26;
        openDrop = -1;

        // the exterior and interior halves only exist when the build has an exterior
        if (!twoParts() && (scope == 1 || scope == 2)) scope = 0;

        var close = Button.builder(Component.literal("\u00D7"), b -> onClose())
                .bounds(listX + listW - 20, top + 13, 20, 20).build();
        close.setTooltip(Tooltip.create(Component.literal("Close")));
        addRenderableWidget(close);
        refresh();
    }

    private Guide stepsOrder() { return GorilloGuide.stepsGuide != null ? GorilloGuide.stepsGuide : guide; }
    private boolean twoParts() { return Materials.exteriorEnd(stepsOrder()) > 0; }

    private void refresh() {
        Minecraft mc = minecraft;
        // all is not cleared here, so the summary keeps the last counts.
        if (mc.level == null || mc.player == null) { rows = List.of(); return; }
        // creative players get a sandbox: every material already in hand
        Inventory inv = mc.player.hasInfiniteMaterials() ? null : mc.player.getInventory();
        Guide s = stepsOrder();
        int split = Materials.exteriorEnd(s);
        // Scopes 1 and 2 cut the steps of stepsOrder() at exteriorEnd. The other scopes read the
        // open guide.
        var list = switch (scope) {
            case 1 -> Materials.forRange(s, mc.level, inv, 0, split);
            case 2 -> Materials.forRange(s, mc.level, inv, split + 1, s.steps.size());
            case 3 -> Materials.forRest(guide, mc.level, inv);
            case 4 -> Materials.forStep(guide, mc.level, guide.step(), inv);
            default -> Materials.forAll(guide, mc.level, inv);
        };
        List<Line> lines = new ArrayList<>();
        if (raw) {
            // raw basics: what to gather FIRST. Planks and sticks are not things
            // you go and find, a log is. Then count what you actually HAVE.
            for (var r : RawMaterials.of(list)) {
                int have = 0;
                if (inv != null) {
                    // One raw log row stands for every kind of log, so any stack tagged as a log
                    // counts toward it.
                    if (r.id().equals("any_log")) {
                        for (int i = 0; i < inv.getContainerSize(); i++)
                            if (inv.getItem(i).is(ItemTags.LOGS))
                                have += inv.getItem(i).getCount();
                    } else have = Materials.count(inv, r.item());
                }
                // The "raw:" prefix keeps a raw row's tick apart from the item row for the same
                // item, since both are stored in one set.
                lines.add(new Line(r.item(), "raw:" + r.id(), RawMaterials.name(r),
                        r.count(), have));
            }
        } else {
            for (var n : list)
                lines.add(new Line(n.item(), id(n.item()),
                        new ItemStack(n.item()).getHoverName().getString(),
                        n.need(), n.have()));
        }
        // Set before any filtering, so the summary still counts rows that are moved or hidden.
        all = lines;
        if (tickedMode == 0) { rows = lines; return; }
        List<Line> open = new ArrayList<>(), done = new ArrayList<>();
        // Splitting keeps the list order within the open rows and within the ticked rows.
        for (Line n : lines) (ticked.contains(n.key()) ? done : open).add(n);
        rows = new ArrayList<>(open);
        if (tickedMode == 1) rows.addAll(done);      // moved, kept in sight
                                                     // mode 2 hides them
    }

    private static String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, 0x90000000);
        g.fill(listX - 8, 2, listX + listW + 12, height - 2, 0xF0101318);
        g.outline(listX - 8, 2, listW + 20, height - 4, 0xFF000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        // Must stay equal to the top used in init(), or the title drifts away from the boxes.
        int top = top();
        g.text(font, "Materials", listX, top, brand(), true);
        g.text(font, guide.name, listX + font.width("Materials") + 8, top, GREY, false);

        boolean creative = minecraft.player != null && minecraft.player.hasInfiniteMaterials();

        boolean menu = openDrop >= 0;           // an open menu keeps the rest quiet
        dropButton(g, scopeX, scopeW, "Show: ", SCOPES[scope],
                openDrop == 0, !menu && over(mouseX, mouseY, scopeX, dropY, scopeW, 20));
        dropButton(g, tickX, tickW, "Ticked: ", TICKED[tickedMode],
                openDrop == 1, !menu && over(mouseX, mouseY, tickX, dropY, tickW, 20));

        // items / raw materials tabs
        int half = listW / 2;
        tab(g, listX, half, "Items", !raw, !menu && over(mouseX, mouseY, listX, tabY, half, 20));
        tab(g, listX + half, listW - half, Account.isVip() ? "Raw materials" : "Raw materials (VIP)",
                raw, !menu && over(mouseX, mouseY, listX + half, tabY, listW - half, 20));
        g.fill(listX, tabY + 20, listX + listW, tabY + 21, 0x40FFFFFF);

        // column headings. Creative has no Have column.
        int hy = listY - 12;
        g.text(font, "Item", listX + 34, hy, GREY, false);
        // These x offsets (76, 122 and 46) must match the ones in drawRow so headings sit over
        // their values.
        g.text(font, "Need", listX + listW - (creative ? 76 : 122), hy, GREY, false);
        if (!creative) g.text(font, "Have", listX + listW - 46, hy, GREY, false);

        if (rows.isEmpty()) {
            // a scope can genuinely be empty (e.g. nothing outside), so say why
            String why = tickedMode == 2 && !ticked.isEmpty() ? "Everything is ticked off."
                    : "Nothing left to gather here.";
            g.centeredText(font, why, width / 2, listY + 30, GREY);
        } else {
            clamp();
            g.enableScissor(listX, listY, listX + listW, listY + listH);
            for (int i = 0; i < rows.size(); i++) {
                int y = listY + i * ROW - (int) scroll;
                // Rows wholly outside the list are skipped. The scissor clips rows that are only
                // partly in view.
                if (y + ROW < listY || y > listY + listH) continue;
                drawRow(g, rows.get(i), y, i, mouseX, mouseY, creative);
            }
            g.disableScissor();
            scrollBar(g, listX + listW + 3, listY, listH, scroll, rows.size() * ROW);
        }

        int n = 0, t = 0, shortN = 0;
        // Only unticked rows count as still to gather, and never in creative.
        for (Line r : all) { n++; if (ticked.contains(r.key())) t++; else if (!creative && r.short_()) shortN++; }
        String sum = t + " of " + n + " ticked"
                + (creative ? "" : "  \u00B7  " + shortN + " still to gather") + "  \u00B7  click a row to tick it";
        if (vipNote)
            g.centeredText(font, "Raw materials is a VIP feature: what to gather first (logs instead of planks).",
                    width / 2, height - 16, brand());
        else g.centeredText(font, sum, width / 2, height - 16, GREY);

        // menu last, so nothing draws over it
        if (openDrop >= 0) drawMenu(g, mouseX, mouseY);
    }

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** A dropdown box drawn by hand in the theme's colours. */
    private void dropButton(GuiGraphicsExtractor g, int x, int w, String label,
                            String value, boolean open, boolean hover) {
        g.fill(x, dropY, x + w, dropY + 20, open || hover ? 0xFF262F3E : 0xFF1A2130);
        g.outline(x, dropY, w, 20, open ? brand() : 0xFF3A4458);
        int lw = font.width(label);
        g.text(font, label, x + 6, dropY + 6, GREY, false);
        // Leaves 20 px at the right for the arrow drawn at x + w - 11.
        g.text(font, font.plainSubstrByWidth(value, w - 20 - lw), x + 6 + lw, dropY + 6, WHITE, false);
        g.text(font, open ? "\u25B4" : "\u25BE", x + w - 11, dropY + 6, GREY, false);
    }

    private void tab(GuiGraphicsExtractor g, int x, int w, String label, boolean on, boolean hover) {
        g.fill(x, tabY, x + w, tabY + 20, on ? 0xFF1E2636 : hover ? 0xFF181F2C : 0);
        if (on) g.fill(x, tabY + 18, x + w, tabY + 20, brand());
        g.centeredText(font, label, x + w / 2, tabY + 6, on ? WHITE : GREY);
    }

    /** The open dropdown's choices. The exterior and interior halves are left
     *  out when the build has no exterior. */
    private List<Integer> choices() {
        List<Integer> out = new ArrayList<>();
        String[] all = openDrop == 0 ? SCOPES : TICKED;
        for (int i = 0; i < all.length; i++) {
            // Same rule as the reset in init(): no exterior, so there is no exterior or interior
            // half to offer.
            if (openDrop == 0 && !twoParts() && (i == 1 || i == 2)) continue;
            out.add(i);
        }
        return out;
    }

    private void drawMenu(GuiGraphicsExtractor g, int mx, int my) {
        int x = openDrop == 0 ? scopeX : tickX, w = openDrop == 0 ? scopeW : tickW;
        int y = dropY + 21;
        String[] all = openDrop == 0 ? SCOPES : TICKED;
        int cur = openDrop == 0 ? scope : tickedMode;
        List<Integer> ch = choices();
        // The extra 4 is 2 px of padding above and below the choices. Rows start at y + 2.
        g.fill(x, y, x + w, y + ch.size() * DROP_ROW + 4, 0xF8141A25);
        g.outline(x, y, w, ch.size() * DROP_ROW + 4, 0xFF3A4458);
        for (int k = 0; k < ch.size(); k++) {
            int i = ch.get(k);
            int ry = y + 2 + k * DROP_ROW;
            if (over(mx, my, x, ry, w, DROP_ROW)) g.fill(x + 1, ry, x + w - 1, ry + DROP_ROW, 0xFF26324A);
            if (i == cur) g.text(font, "\u2714", x + 6, ry + 4, brand(), false);
            g.text(font, all[i], x + 18, ry + 4, i == cur ? WHITE : 0xFFD0D7E2, false);
        }
    }

    private int top() { return 8; }

    /** A thin scrollbar at the right of a list, shown only when it overflows. */
    static void scrollBar(GuiGraphicsExtractor g, int x, int top, int h, double scroll, int content) {
        if (content <= h) return;
        // Bar height is in proportion to the part in view, never under 16. For example h 200 and
        // content 400 give 100.
        int barH = Math.max(16, h * h / content);
        // For example scroll 100 of a 200 maximum puts the bar halfway down the free 100 px, at
        // top + 50.
        int barY = top + (int) ((h - barH) * (scroll / (content - h)));
        g.fill(x, top, x + 4, top + h, 0x50FFFFFF);
        g.fill(x, barY, x + 4, barY + barH, 0xFFE0E6EE);
    }

    private void drawRow(GuiGraphicsExtractor g, Line r, int y, int i, int mx, int my, boolean creative) {
        boolean tick = ticked.contains(r.key());
        // Also bounded by the list area, so a row scrolled out of view under the headings never
        // shows hover.
        boolean hover = mx >= listX && mx < listX + listW && my >= y && my < y + ROW
                && my >= listY && my < listY + listH;
        g.fill(listX, y, listX + listW, y + ROW - 1, hover ? 0xC0222B3A : (i % 2 == 0 ? 0xA0151B26 : 0xA0111620));

        // tick box + check mark, drawn by hand
        int bx = listX + 5, by = y + 5;
        g.fill(bx, by, bx + 10, by + 10, 0xFF0D1117);
        g.outline(bx, by, 10, 10, tick ? GREEN : 0xFF5A6578);
        if (tick) {
            g.fill(bx + 2, by + 5, bx + 4, by + 7, GREEN);
            g.fill(bx + 4, by + 6, bx + 5, by + 8, GREEN);
            // Four 1 px steps up and to the right form the long stroke of the check mark.
            for (int k = 0; k < 4; k++) g.fill(bx + 5 + k, by + 6 - k, bx + 6 + k, by + 7 - k, GREEN);
        }

        g.item(new ItemStack(r.item()), listX + 18, y + 2);
        String name = r.name();
        // With listW 360 in survival the name gets 360 - 34 - 130 = 196 px.
        int nameW = listW - 34 - (creative ? 86 : 130);
        String needS = Materials.stacks(r.item(), r.need());
        g.text(font, font.plainSubstrByWidth(name, nameW), listX + 38, y + 6,
                tick ? GREY : WHITE, false);
        g.text(font, needS, listX + listW - (creative ? 76 : 122), y + 6, tick ? GREY : WHITE, false);
        if (!creative)
            g.text(font, String.valueOf(r.have()), listX + listW - 46, y + 6,
                    tick ? GREY : (r.short_() ? RED : GREEN), false);
        // ticked rows are struck through
        if (tick) {
            int end = creative ? listX + listW - 76 + font.width(needS)
                    : listX + listW - 46 + font.width(String.valueOf(r.have()));
            // The line stops at the end of the shortened name, never past the name column.
            g.fill(listX + 36, y + 9, Math.min(listX + 40 + font.width(name), listX + 38 + nameW),
                    y + 10, 0xFFB4BECC);
            g.fill(listX + listW - (creative ? 78 : 124), y + 9, end + 2, y + 10, 0xFFB4BECC);
        }
    }

    /**
     * Scroll runs from 0 to the content height minus the view. A list that fits gives 0.
     */
    private void clamp() { scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() * ROW - listH))); }

    /**
     * A positive v scrolls up. Each notch moves two rows, 40 px.
     */
    @Override public boolean mouseScrolled(double x, double y, double h, double v) { scroll -= v * ROW * 2; clamp(); return true; }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        double mx = e.x(), my = e.y();
        // an open dropdown catches the click first: pick, or click outside to close
        if (openDrop >= 0) {
            int x = openDrop == 0 ? scopeX : tickX, w = openDrop == 0 ? scopeW : tickW;
            int y = dropY + 21;
            List<Integer> ch = choices();
            for (int k = 0; k < ch.size(); k++) {
                if (over(mx, my, x, y + 2 + k * DROP_ROW, w, DROP_ROW)) {
                    if (openDrop == 0) scope = ch.get(k); else tickedMode = ch.get(k);
                    // The row list changes, so the old scroll offset is dropped.
                    scroll = 0; refresh(); break;
                }
            }
            openDrop = -1;
            Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f);
            return true;
        }
        // dropdown boxes
        if (over(mx, my, scopeX, dropY, scopeW, 20)) { openDrop = 0; Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f); return true; }
        if (over(mx, my, tickX, dropY, tickW, 20)) { openDrop = 1; Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f); return true; }
        // items / raw materials tabs.

        int half = listW / 2;
        // The whole tab row is one hit area. Which half was clicked picks the tab.
        if (over(mx, my, listX, tabY, listW, 20)) {
            boolean toRaw = mx >= listX + half;
            // The view stays on the current tab. Only the footer text changes.
            if (toRaw && !Account.isVip()) { vipNote = true; return true; }   // say why, never vanish quietly
            vipNote = false;
            if (toRaw != raw) {
                raw = toRaw; scroll = 0; refresh();
                Effects.sound(Settings.Sound.UI, SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.4f);
            }
            return true;
        }
        // The close button gets the click before any row under it.
        if (super.mouseClicked(e, doubleClick)) return true;
        if (mx < listX || mx >= listX + listW || my < listY || my >= listY + listH) return false;
        // For example a click 45 px below listY with scroll 20 hits row (45 + 20) / 20 = 3.
        int i = (int) ((my - listY + scroll) / ROW);
        if (i < 0 || i >= rows.size()) return false;
        String k = rows.get(i).key();
        // remove returns true if the row was ticked, so now is true only for a fresh tick.
        boolean now = !ticked.remove(k);
        if (now) ticked.add(k);
        // Written to disk on every toggle.
        save(guide.slug, ticked);
        // an XP pop for a tick, a click for an untick
        Effects.sound(Settings.Sound.UI, now ? SoundEvents.EXPERIENCE_ORB_PICKUP
                : SoundEvents.UI_BUTTON_CLICK.value(), now ? 1.3f + (float) Math.random() * 0.2f : 0.8f, now ? 0.5f : 0.35f);
        // In the moved or hidden modes the row just ticked changes place or goes away.
        refresh();
        return true;
    }

    /** Test hook: the first raw-material rows as text, then back to the item view. */
    String testRaw() {
        raw = true; refresh();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Math.min(6, rows.size()); i++) b.append(rows.get(i).need()).append(" ").append(rows.get(i).name()).append(", ");
        // This always ends on the item view, whichever tab was open before.
        raw = false; refresh();
        return b.toString();
    }

    /** Test hook: toggles the first row's tick. Returns the row count so the caller can check the row is still there. */
    String testTickFirst() {
        if (rows.isEmpty()) return "no rows";
        String k = rows.get(0).key();
        if (!ticked.remove(k)) ticked.add(k);
        save(guide.slug, ticked);
        refresh();
        return rows.size() + " rows, ticked " + k;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // 256 is the GLFW code for Escape.
        if (openDrop >= 0 && e.key() == 256) { openDrop = -1; return true; }   // closes the open menu, not the screen
        return super.keyPressed(e);
    }

    /**
     * Goes back to the screen that opened this one.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }

    // ── per-guide tick memory (keyed by the guide's slug) ─────────

    private static Path file(String slug) {
        // Every character outside lowercase letters, digits and '-' becomes '_'. For example
        // "Tower 2" is stored as "_ower_2.json".
        return Account.dir().resolve("ticked").resolve(slug.replaceAll("[^a-z0-9-]", "_") + ".json");
    }
    private static Set<String> load(String slug) {
        // Insertion order is kept, so the file lists ticks in the order they were made.
        Set<String> s = new LinkedHashSet<>();
        try {
            // If the file is missing or unreadable, the list starts empty.
            for (JsonElement e : JsonParser.parseString(Files.readString(file(slug))).getAsJsonArray())
                s.add(e.getAsString());
        } catch (Exception ignored) {}
        return s;
    }
    private static void save(String slug, Set<String> s) {
        try {
            JsonArray a = new JsonArray();
            for (String k : s) a.add(k);
            // The directory may not exist before the first tick.
            Files.createDirectories(file(slug).getParent());
            Files.writeString(file(slug), a.toString());
        } catch (Exception ignored) {}
    }
}
