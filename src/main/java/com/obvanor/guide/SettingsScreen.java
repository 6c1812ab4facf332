/*
 * Builds and draws the guide's settings panel with four tabs, where each tab's rows read and write
 * the shared Settings object through getter and setter lambdas. init sizes the panel, adds the tab
 * widgets, then calls the row helpers for the chosen tab. Each helper adds its widgets to the
 * screen and records a Row, and layoutRows then places every row according to the scroll offset.
 * Switching tab, resetting, linking, unlinking or stopping a guide calls rebuildWidgets, which
 * reruns init from an emptied row list. The colour chooser is an overlay kept in the picking
 * fields: it is drawn last and takes the next click before any widget does. Settings are saved
 * only when the screen closes.
 */
package com.obvanor.guide;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The guide's settings: tabs along the top, the rows of the chosen tab
 * below them. Sounds get a master volume, per-sound on/off and an
 * individual volume each, and a reset button puts the current tab's
 * settings back to how they came.
 */
public class SettingsScreen extends Screen {
    /**
     * Colours are ARGB, so the leading FF makes them fully opaque.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFF9AA6B8;
    private static int brand() {
        return Theme.brand();
    }

    /**
     * Index-aligned with TAB_ICONS and with the tab numbers used by the switches in init and
     * resetTab: 0 Ghosts, 1 Guide, 2 Sound & effects, 3 Account.
     */
    private static final String[] TABS = { "Ghosts", "Guide", "Sound & effects", "Account" };
    private static final ItemStack[] TAB_ICONS = {
            new ItemStack(Items.GLASS),
            new ItemStack(Items.COMPASS),
            new ItemStack(Items.NOTE_BLOCK),
            new ItemStack(Items.NAME_TAG) };
    /**
     * Vertical pitch of one row: a 20 pixel widget plus a 2 pixel gap. layoutRows, the label
     * drawing and the scrollbar all use it.
     */
    private static final int ROW = 22;

    private final Screen parent;
    private int tab;
    /**
     * Panel box and list bounds, recomputed on each init from the screen size; the widgets and
     * drawing code all position themselves from these.
     */
    private int px, py, pw, ph, listTop, listBottom;
    /**
     * Pixels the list is scrolled down by, kept between 0 and the hidden height by layoutRows. Tab
     * clicks reset it to 0; rebuilding keeps it.
     */
    private double scroll = 0;

    /**
     * One setting row: its label, its widgets, and whether the screen
     * draws the label (a toggle draws its own).
     */
    private record Row(String label, java.util.List<net.minecraft.client.gui.components.AbstractWidget> widgets,
            boolean labelled) {
    }

    /**
     * Rows of the current tab in display order; a row's index times ROW gives its offset from
     * listTop.
     */
    private final java.util.List<Row> rows = new java.util.ArrayList<>();

    public SettingsScreen(Screen parent) {
        this(parent, 0);
    }

    /** Open on a specific tab: {@code (parent, 1)} opens Guide straight away. */
    public SettingsScreen(Screen parent, int tab) {
        super(Component.literal("ObvaNor"));
        this.parent = parent;
        // An index outside 0 to 3 reaches the default branch in init, so the panel shows no rows
        // and no tab is highlighted.
        this.tab = tab;
    }

    @Override
    protected void init() {
        // Needed because rebuildWidgets reruns init; without it the old tab's rows would stay in
        // the list and shift the new ones down.
        rows.clear();
        // Panel is at most 360 by 260 pixels and keeps a 10 pixel margin on each side and 8 above
        // and below on small windows. It is centred in the window.
        pw = Math.min(360, width - 20);
        ph = Math.min(260, height - 16);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // The list runs from 46 pixels below the panel top, under the title and tabs, to 30 pixels
        // above its bottom, which leaves room for Done and Reset. With ph = 260 it is 184 pixels
        // tall.
        listTop = py + 46;
        listBottom = py + ph - 30;

        // Tabs: a row along the top of the panel.
        int tx = px + 6;
        for (int i = 0; i < TABS.length; i++) {
            // Each tab is as wide as its text plus 30, which fits the 16 pixel item icon at +4 and
            // the text at +24. Tabs sit 3 pixels apart.
            int w = font.width(TABS[i]) + 30;
            addRenderableWidget(new TabWidget(tx, py + 22, w, 20, i));
            tx += w + 3;
        }

        // The chosen tab's rows:
        //
        //   check(...)            one toggle, one row
        //   checkVolume(...)      a toggle with its own volume slider
        //   slider(...)           a value with no switch
        //   choice / action / link, the labelled rows that are a button
        Settings s = Settings.get();
        int rx = px + 10;
        // Row controls span from rx to rx + rw. Most helpers put their right-hand control in the
        // last 130 pixels of that span.
        int rw = pw - 26;
        switch (tab) {
            case 0 -> { // Ghosts
                slider(rx, rw, "Ghost strength", s.ghostOpacity, 0.08f, 0.9f,
                        v -> s.ghostOpacity = v,
                        "How solid the ghost blocks look. Lower is more see-through.");
                check(rx, rw, "Gentle pulse", () -> s.breathing,
                        v -> s.breathing = v,
                        "The ghosts slowly fade in and out a little, so they stand apart from real blocks.");
                check(rx, rw, "See through walls", () -> s.seeThroughWalls,
                        v -> s.seeThroughWalls = v,
                        "Outlines the step's blocks even behind other blocks.");
                check(rx, rw, "Build area box", () -> s.buildBox,
                        v -> s.buildBox = v,
                        "A thin blue box around the whole build.");
            }
            case 1 -> { // Guide
                choice(rx, rw, "Guide mode", () -> s.mode == Settings.Mode.STEPS ? "Steps" : "Layers",
                        () -> {
                            // Mode flips between the two values, and applyMode is called straight
                            // away so the change takes effect before the screen closes.
                            s.mode = s.mode == Settings.Mode.STEPS ? Settings.Mode.LAYERS : Settings.Mode.STEPS;
                            GorilloGuide.applyMode();
                        },
                        "Steps: ObvaNor's own building order. Layers: one horizontal slice at a time, bottom to top.");
                check(rx, rw, "Show the layers below", () -> s.layersBelow,
                        v -> s.layersBelow = v,
                        "Layers mode: also show anything still missing in the layers under the one you are on.");
                colourRow(rx, rw,
                        "The colour of the step card, the arrow and the block outlines.");
                check(rx, rw, "Arrow to the next block", () -> s.arrow,
                        v -> s.arrow = v,
                        "An arrow above the hotbar pointing at the nearest block still to place.");
                check(rx, rw, "Easy Place", () -> s.easyPlace,
                        v -> s.easyPlace = v,
                        "Hold right-click on a ghost to place it, from your inventory, turned the right way. Also on the " + keyName("easy_place") + " key.");
                link(rx, rw, "Browse builds", () -> minecraft.gui.setScreen(new BrowseScreen(this)),
                        "Every ObvaNor build, inside the game.");
                // The material list and stop rows appear only while a guide is being followed.
                if (GorilloGuide.guide != null) {
                    link(rx, rw, "Material list",
                            () -> minecraft.gui.setScreen(new MaterialsScreen(this, GorilloGuide.guide)),
                            "What the build you are following still needs.");
                }
                link(rx, rw, "Co-op", () -> minecraft.gui.setScreen(new CoopScreen(this)),
                        "Build with friends on the same server: start a co-op or join one.");
                if (GorilloGuide.guide != null) {
                    action(rx, rw, "Stop following " + GorilloGuide.guide.name, "Stop",
                            () -> {
                                GorilloGuide.stopFollowing();
                                // Rebuilding after stopping removes the rows that depended on the
                                // followed guide.
                                rebuildWidgets();
                            },
                            "The ghosts go away here. The blocks you placed stay. Pick another build any time.");
                }
            }
            case 2 -> { // Sound & effects
                check(rx, rw, "Sounds", () -> s.sounds,
                        v -> s.sounds = v,
                        "All of the guide's sounds on or off.");
                slider(rx, rw, "Master volume", s.volume, 0f, 1f,
                        v -> s.volume = v,
                        "How loud all of the guide's sounds are.");
                // Two leading spaces make CheckRow indent these rows under the Sounds switch. The
                // spaces are trimmed before the label is drawn.
                checkVolume(rx, rw, "  Each block placed", () -> s.soundBlock,
                        v -> s.soundBlock = v, s.volBlock, v -> s.volBlock = v,
                        "A note for every right block.");
                checkVolume(rx, rw, "  Step complete", () -> s.soundStep,
                        v -> s.soundStep = v, s.volStep, v -> s.volStep = v,
                        "A chime when a step is finished.");
                checkVolume(rx, rw, "  Milestones", () -> s.soundMilestone,
                        v -> s.soundMilestone = v, s.volMilestone, v -> s.volMilestone = v,
                        "Outside finished, a new floor.");
                checkVolume(rx, rw, "  Build complete", () -> s.soundFinish,
                        v -> s.soundFinish = v, s.volFinish, v -> s.volFinish = v,
                        "The fanfare and fireworks at the end.");
                checkVolume(rx, rw, "  Wrong block", () -> s.soundWrong,
                        v -> s.soundWrong = v, s.volWrong, v -> s.volWrong = v,
                        "A low note when a block doesn't belong there.");
                checkVolume(rx, rw, "  Buttons and placing", () -> s.soundUi,
                        v -> s.soundUi = v, s.volUi, v -> s.volUi = v,
                        "Placing the build, ticking the material list, switches.");
                check(rx, rw, "Sparkles and effects", () -> s.effects,
                        v -> s.effects = v,
                        "Sparkles on each block, a shimmer on each step, and the fireworks.");
            }
            case 3 -> { // Account
                // With no token the tab offers a code box and Link button; otherwise it shows the
                // linked name and an Unlink action.
                if (Account.token() == null) {
                    // y is 0 here, as in every helper; layoutRows sets the real y.
                    EditBox code = new EditBox(font, rx + rw - 130, 0, 76, 20,
                            Component.literal("Code"));
                    code.setMaxLength(16);
                    code.setHint(Component.literal("Code").withColor(0xFF7A8699));
                    code.setTooltip(Tooltip.create(Component.literal(
                            "Get a code on modsite.example: Account, Minecraft mod. Paste it here.")));
                    addRenderableWidget(code);
                    Button go = Button.builder(Component.literal("Link"), b -> {
                        // Blank or whitespace-only input does nothing. Otherwise the button is
                        // disabled before the link call so it cannot be sent twice, and
                        // rebuildWidgets runs as the callback to redraw the tab.
                        String c = code.getValue().trim();
                        if (!c.isEmpty()) {
                            b.active = false;
                            GorilloGuide.link(c, this::rebuildWidgets);
                        }
                    }).bounds(rx + rw - 50, 0, 50, 20).build();
                    addRenderableWidget(go);
                    // Counts as a labelled row, so the screen draws "Link your account" on its
                    // left.
                    rows.add(new Row("Link your account", java.util.List.of(code, go), true));
                } else {
                    action(rx, rw, "Linked to " + Account.name(), "Unlink",
                            () -> GorilloGuide.unlink(this::rebuildWidgets),
                            "Unlink this game from your ObvaNor account. Only the free builds will load until you link again.");
                }
                link(rx, rw, "Get a code",
                        () -> net.minecraft.client.gui.screens.ConfirmLinkScreen.confirmLinkNow(
                                this, java.net.URI.create("https://www.modsite.example/account#mod")),
                        "Opens the Minecraft mod tab of your modsite.example account, where you get a code.");
            }
            default -> {
            }
        }

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(px + 6, py + ph - 26, 70, 20).build());
        Button reset = Button.builder(Component.literal("Reset"), b -> {
            resetTab();
            rebuildWidgets();
        }).bounds(px + pw - 76, py + ph - 26, 70, 20).build();
        reset.setTooltip(Tooltip.create(Component.literal(
                "Put this tab's settings back to how they came.")));
        // The Account tab is excluded because resetTab has no case for tab 3.
        reset.visible = tab != 3; // Account has nothing to reset
        addRenderableWidget(reset);
        // Must come after every row is added, because the rows are created at y = 0 and only
        // placed here.
        layoutRows();
    }

    /** The bound key's name, for the tooltips that tell you how to reach a thing in play. */
    private static String keyName(String id) {
        // Looks for the mapping whose name is the mod's key prefix plus id and returns its bound
        // key as the player sees it. It returns "?" when no mapping matches.
        for (net.minecraft.client.KeyMapping k :
                net.minecraft.client.Minecraft.getInstance().options.keyMappings) {
            if (k.getName().equals("key.obvanor-guide." + id))
                return k.getTranslatedKeyMessage().getString();
        }
        return "?";
    }

    /** One switch, one row. */
    private void check(int x, int w, String label, java.util.function.Supplier<Boolean> get,
            java.util.function.Consumer<Boolean> set, String tip) {
        // CheckRow covers the whole row width and draws its own label, so the Row is marked
        // unlabelled and the screen draws nothing beside it.
        CheckRow c = new CheckRow(x, 0, w, label, get, set);
        c.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(c);
        rows.add(new Row(label, java.util.List.of(c), false));
    }

    /** A switch and the volume that goes with it, on one row. */
    private void checkVolume(int x, int w, String label, java.util.function.Supplier<Boolean> get,
            java.util.function.Consumer<Boolean> set, float vol, java.util.function.Consumer<Float> setVol, String tip) {
        // The switch is narrowed by 136 pixels so the 130 pixel slider plus a 6 pixel gap fits on
        // its right.
        CheckRow c = new CheckRow(x, 0, w - 136, label, get, set);
        c.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(c);
        // The slider starts from the volume read when the row was built and always spans 0 to 1.
        // The tooltip says the master volume also applies.
        Slider sl = new Slider(x + w - 130, 0, 130, "", vol, 0f, 1f, setVol);
        sl.setTooltip(Tooltip.create(Component.literal(
                "Its own volume (the master volume applies on top).")));
        addRenderableWidget(sl);
        rows.add(new Row(label, java.util.List.of(c, sl), false));
    }

    /** A value you slide, with no switch and therefore nothing to switch off. */
    private void slider(int x, int w, String label, float value, float min, float max,
            java.util.function.Consumer<Float> set, String tip) {
        Slider sl = new Slider(x + w - 130, 0, 130, "", value, min, max, set);
        sl.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(sl);
        rows.add(new Row(label, java.util.List.of(sl), true));
    }

    /** The one colour, and a swatch to open. Your colour is the guide's: it carries the step card, the arrow and the outlines. */
    private void colourRow(int x, int w, String tip) {
        // The box only shows and opens the colour; the choice is written in pickerClick.
        ColourBox b = new ColourBox(x + w - 130, 0, 130);
        b.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(b);
        rows.add(new Row("Colour", java.util.List.of(b), true));
    }

    /**
     * Chooser swatch size in pixels and the number of swatch columns. Each swatch takes SW + 4 by
     * SH + 4 including its gap.
     */
    private static final int SW = 64, SH = 22, COLS = 3;
    private boolean picking = false;
    /**
     * Top-left corner of the chooser, fixed when it opens and used by both drawPicker and
     * pickerClick, so the hit areas match what is drawn.
     */
    private int pickX, pickY;

    /** Opens the colour chooser from every colour box, as if it were clicked. */
    void testPicker() {
        // Passes a null event; onClick below never reads it.
        for (net.minecraft.client.gui.components.events.GuiEventListener c : children()) {
            if (c instanceof ColourBox b) b.onClick(null, false);
        }
    }

    /** The swatch row that carries the guide's colour, and opens the chooser. */
    private final class ColourBox
            extends net.minecraft.client.gui.components.AbstractWidget {
        ColourBox(int x, int y, int w) {
            super(x, y, w, 20, Component.literal("Colour"));
        }

        @Override
        protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float d) {
            // The row background and border lighten when hovered. A 12 pixel swatch of the current
            // accent sits on the left, followed by the theme's label, with a grey down arrow at
            // the right edge.
            g.fill(getX(), getY(), getX() + width, getY() + height,
                    isHovered() ? 0xFF2B3240 : 0xFF1E232B);
            g.outline(getX(), getY(), width, height, isHovered() ? WHITE : 0xFF3A4150);
            g.fill(getX() + 5, getY() + 4, getX() + 17, getY() + 16, Theme.accent());
            g.outline(getX() + 5, getY() + 4, 12, 12, 0xFF000000);
            g.text(font, Theme.current().label, getX() + 23, getY() + 6, Theme.accent(),
                    false);
            g.text(font, "\u25be", getX() + width - 12, getY() + 6, GREY, false);
        }

        @Override
        public void onClick(net.minecraft.client.input.MouseButtonEvent e, boolean doubleClick) {
            picking = true;
            // The chooser is 3 × 68 = 204 pixels wide. It is right-aligned with the box, pulled
            // left so it stays 6 pixels inside the panel's right edge, and never starts left of px
            // + 6.
            pickX = Math.max(px + 6, Math.min(getX() + width - COLS * (SW + 4),
                    px + pw - 6 - COLS * (SW + 4)));
            pickY = getY() + 22;
            // Ceiling division: for example, 7 colours need 3 rows of 3.
            int rowsN = (Theme.Colour.values().length + COLS - 1) / COLS;
            // Opens upwards when there is no room below the box.
            if (pickY + rowsN * (SH + 4) + 8 > py + ph - 30) pickY = getY() - rowsN * (SH + 4) - 10;
        }

        @Override
        protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /** Paints the open chooser on top of the rows, lighting the swatch under the cursor. */
    private void drawPicker(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my) {
        Theme.Colour[] all = Theme.Colour.values();
        int rowsN = (all.length + COLS - 1) / COLS;
        // The backdrop is the swatch grid plus a 2 pixel border, matching the offsets used for
        // each swatch in the loop.
        int w = COLS * (SW + 4) + 4, h = rowsN * (SH + 4) + 4;
        g.fill(pickX - 2, pickY - 2, pickX + w, pickY + h, 0xF8101318);
        g.outline(pickX - 2, pickY - 2, w + 2, h + 2, 0xFF3A4150);
        for (int i = 0; i < all.length; i++) {
            // Swatch i goes in column i % 3 and row i / 3, so with four colours the fourth starts
            // a second row.
            int x = pickX + 2 + (i % COLS) * (SW + 4);
            int y = pickY + 2 + (i / COLS) * (SH + 4);
            boolean hover = mx >= x && mx < x + SW && my >= y && my < y + SH;
            boolean sel = all[i] == Theme.current();
            g.fill(x, y, x + SW, y + SH,
                    hover ? 0xFF2B3240 : 0xFF181C22);
            // The colour's rgb is ORed with 0xFF000000 so its swatch and label are drawn fully
            // opaque.
            g.fill(x + 4, y + 5, x + 16, y + 17, 0xFF000000 | all[i].rgb);
            g.text(font, all[i].label, x + 20, y + 7, 0xFF000000 | all[i].rgb, false);
            if (sel) g.outline(x, y, SW, SH, WHITE);
        }
    }

    /** Picks the swatch a click landed on, if any; any click closes the chooser. */
    private boolean pickerClick(double mx, double my) {
        Theme.Colour[] all = Theme.Colour.values();
        // Uses the same grid formula as drawPicker, so a click is matched to the swatch drawn
        // there.
        for (int i = 0; i < all.length; i++) {
            int x = pickX + 2 + (i % COLS) * (SW + 4);
            int y = pickY + 2 + (i / COLS) * (SH + 4);
            if (mx >= x && mx < x + SW && my >= y && my < y + SH) {
                Settings.get().colour = all[i];
                // Plays the button click through Effects under the UI sound setting.
                Effects.sound(Settings.Sound.UI,
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
                break;
            }
        }
        // Runs whether or not a swatch was hit. Returning true marks the click as handled, so a
        // click outside the chooser closes it without also reaching a widget underneath.
        picking = false;
        return true;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent e, boolean doubleClick) {
        // While the chooser is open it gets the click before any widget.
        if (picking) return pickerClick(e.x(), e.y());
        return super.mouseClicked(e, doubleClick);
    }

    private void choice(int x, int w, String label, java.util.function.Supplier<String> get,
            Runnable next, String tip) {
        // After next changes the value, the button caption is read again from get, so it always
        // shows the current choice.
        Button b = Button.builder(Component.literal(get.get()), bt -> {
            next.run();
            bt.setMessage(Component.literal(get.get()));
        }).bounds(x + w - 130, 0, 130, 20).build();
        b.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(b);
        rows.add(new Row(label, java.util.List.of(b), true));
    }

    private void action(int x, int w, String label, String button, Runnable run, String tip) {
        Button b = Button.builder(Component.literal(button), bt -> run.run())
                .bounds(x + w - 130, 0, 130, 20).build();
        b.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(b);
        rows.add(new Row(label, java.util.List.of(b), true));
    }

    private void link(int x, int w, String label, Runnable open, String tip) {
        Button b = Button.builder(Component.literal("Open"), bt -> open.run())
                .bounds(x + w - 130, 0, 130, 20).build();
        b.setTooltip(Tooltip.create(Component.literal(tip)));
        addRenderableWidget(b);
        rows.add(new Row(label, java.util.List.of(b), true));
    }

    /** Lays the visible tab's rows, scrolled, and hides those outside the list. */
    private void layoutRows() {
        // Clamps scroll to between 0 and the content height minus the list height. For example,
        // the nine sound rows are 198 pixels in a 184 pixel list, so scroll stays between 0 and
        // 14.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() * ROW - (listBottom - listTop))));
        for (int i = 0; i < rows.size(); i++) {
            int y = listTop + i * ROW - (int) scroll;
            // Only rows that fit entirely inside the list are shown. With scroll at 14, row 0 sits
            // 14 pixels above listTop and is hidden.
            boolean in = y >= listTop && y + 20 <= listBottom;
            for (net.minecraft.client.gui.components.AbstractWidget w : rows.get(i).widgets()) {
                w.setY(y);
                w.visible = in;
                // Hidden rows are also made inactive so they cannot be clicked or focused while
                // out of view.
                w.active = in;
            }
        }
    }

    /** Sets the visible tab back to how a fresh install comes. */
    private void resetTab() {
        Settings s = Settings.get();
        // A fresh Settings object supplies the default values copied back for this tab's fields
        // only.
        Settings d = new Settings();
        switch (tab) {
            case 0 -> {
                s.ghostOpacity = d.ghostOpacity;
                s.breathing = d.breathing;
                s.seeThroughWalls = d.seeThroughWalls;
                s.buildBox = d.buildBox;
            }
            case 1 -> {
                // applyMode runs only when the mode actually changes.
                if (s.mode != d.mode) {
                    s.mode = d.mode;
                    GorilloGuide.applyMode();
                }
                s.layersBelow = d.layersBelow;
                // The colour is reset with the Guide tab, because its row lives there.
                s.colour = d.colour;
                s.arrow = d.arrow;
                s.easyPlace = d.easyPlace;
            }
            case 2 -> {
                s.sounds = d.sounds;
                s.volume = d.volume;
                s.soundBlock = d.soundBlock;
                s.soundStep = d.soundStep;
                s.soundMilestone = d.soundMilestone;
                s.soundFinish = d.soundFinish;
                s.soundWrong = d.soundWrong;
                s.soundUi = d.soundUi;
                s.effects = d.effects;
                s.volBlock = d.volBlock;
                s.volStep = d.volStep;
                s.volMilestone = d.volMilestone;
                s.volFinish = d.volFinish;
                s.volWrong = d.volWrong;
                s.volUi = d.volUi;
            }
            // The Account tab has nothing to reset; init hides the Reset button for it.
            default -> {
            }
        }
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with half-transparent black, then draws the panel over it. This
        // stands in for extractBackground, which draws nothing.
        g.fill(0, 0, width, height, 0x80000000);
        g.fill(px, py, px + pw, py + ph, 0xF0101318);
        g.outline(px, py, pw, ph, 0xFF000000);
        int lx = GorilloGuide.drawLogo(g, font, px + 8, py + 8);
        g.text(font, "  Guide settings", lx, py + 8, GREY, false);
        // The active tab's panel, drawn a touch lighter.
        g.fill(px + 6, py + 42, px + pw - 6, listBottom + 2, 0xC0070809);
        // The list frame starts at py + 42, exactly where the tabs end, and runs to 2 pixels below
        // listBottom.
        g.outline(px + 6, py + 42, pw - 12, listBottom + 2 - (py + 42), 0xFF2A2F38);

        // Widgets are drawn here, so the labels and scrollbar drawn after them land on top.
        super.extractRenderState(g, mouseX, mouseY, delta);

        // Labels of the labelled rows, clipped to the list and drawn only
        // for the rows in view.
        g.enableScissor(px + 6, listTop, px + pw - 6, listBottom);
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            if (!r.labelled()) continue;
            int y = listTop + i * ROW - (int) scroll;
            // This check is looser than the one in layoutRows, so a partly scrolled row can show
            // its label clipped at the list edge while its widgets stay hidden.
            if (y + 20 < listTop || y > listBottom) continue;
            // Labels are cut to pw − 170 pixels so they stop short of the 130 pixel controls on
            // the right.
            g.text(font, font.plainSubstrByWidth(r.label(), pw - 170),
                    px + 14, y + 6, WHITE, false);
        }
        g.disableScissor();
        // A scrollbar, only when there is anything hidden.
        int content = rows.size() * ROW;
        int area = listBottom - listTop;
        if (content > area) {
            // Thumb height is the visible share of the list, at least 16 pixels. For example, 184
            // × 184 / 198 gives 170.
            int barH = Math.max(16, area * area / content);
            // Thumb position follows scroll as a share of the hidden height. content > area keeps
            // the divisor above zero.
            int barY = listTop + (int) ((area - barH) * (scroll / (content - area)));
            g.fill(px + pw - 12, listTop, px + pw - 9, listBottom, 0x40FFFFFF);
            g.fill(px + pw - 12, barY, px + pw - 9, barY + barH, 0xC0FFFFFF);
        }
        // The chooser is drawn last so it covers every widget and label.
        if (picking) drawPicker(g, mouseX, mouseY);
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Nothing: the dimming is drawn in extractRenderState.
    }

    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        // Each wheel notch moves the list by one row. Scrolling up gives a positive v, which
        // lowers scroll, and layoutRows then clamps the result.
        scroll -= v * ROW;
        layoutRows();
        return true;
    }

    @Override
    public void onClose() {
        // Setting changes are only saved to disk here, before returning to the parent screen.
        Settings.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen in single-player.
        return false;
    }

    /** One tab along the top. */
    private final class TabWidget
            extends net.minecraft.client.gui.components.AbstractWidget {
        private final int index;

        TabWidget(int x, int y, int w, int h, int index) {
            super(x, y, w, h, Component.literal(TABS[index]));
            this.index = index;
        }

        @Override
        protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float d) {
            // The active tab uses the list panel's fill colour and is drawn one pixel taller. Its
            // extra fill covers the panel's top outline, so the tab looks joined to the panel
            // below.
            boolean on = index == tab;
            int bg = on ? 0xC0070809 : isHovered() ? 0xC0242A33 : 0xC0181C22;
            g.fill(getX(), getY(), getX() + width, getY() + height + (on ? 1 : 0), bg);
            g.outline(getX(), getY(), width, height + (on ? 1 : 0), on ? 0xFF2A2F38 : 0xFF1E232B);
            if (on) g.fill(getX() + 1, getY() + height - 1, getX() + width - 1, getY() + height + 2, 0xC0070809);
            g.item(TAB_ICONS[index], getX() + 4, getY() + 2);
            g.text(font, TABS[index], getX() + 24, getY() + 6, on ? WHITE : GREY, false);
        }

        @Override
        public void onClick(net.minecraft.client.input.MouseButtonEvent e, boolean doubleClick) {
            // Clicking the open tab does nothing. Any other tab switches, scrolls back to the top
            // and rebuilds the rows for it.
            if (tab == index) return;
            tab = index;
            scroll = 0;
            rebuildWidgets();
        }

        @Override
        protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /** A row that reads as a whole: the whole row is the control. */
    private final class CheckRow
            extends net.minecraft.client.gui.components.AbstractWidget {
        private final java.util.function.Supplier<Boolean> get;
        private final java.util.function.Consumer<Boolean> set;
        private final String label;

        CheckRow(int x, int y, int w, String label,
                java.util.function.Supplier<Boolean> get, java.util.function.Consumer<Boolean> set) {
            super(x, y, w, 20, Component.literal(label));
            this.get = get;
            this.set = set;
            this.label = label;
        }

        @Override
        protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my, float d) {
            if (isHovered()) g.fill(getX(), getY(), getX() + width, getY() + height, 0x30FFFFFF);
            // The state is read from the getter every frame, so the tick follows Settings even
            // after a reset or an outside change.
            boolean on = get.get();
            int indent = label.startsWith("  ") ? 12 : 0;
            // The box.
            int bx = getX() + 2 + indent, by = getY() + 2;
            g.fill(bx, by, bx + 16, by + 16, 0xFF2B3038);
            g.outline(bx, by, 16, 16, 0xFF15181D);
            if (on) {
                // The tick is drawn with 2 × 2 blocks: three stepping down-right, then six
                // stepping up-right.
                for (int k = 0; k < 3; k++)
                    g.fill(bx + 3 + k, by + 8 + k, bx + 5 + k, by + 10 + k, WHITE);
                for (int k = 0; k < 6; k++)
                    g.fill(bx + 6 + k, by + 10 - k, bx + 8 + k, by + 12 - k, WHITE);
            }
            g.text(font, label.trim(), bx + 22, getY() + 6, WHITE, false);
        }

        @Override
        public void onClick(net.minecraft.client.input.MouseButtonEvent e, boolean doubleClick) {
            // Flips the current value through the setter; the next frame shows the new state.
            set.accept(!get.get());
        }

        @Override
        protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput out) {
            defaultButtonNarrationText(out);
        }
    }

    /** A slider between min and max, shown as a percentage. */
    static final class Slider
            extends net.minecraft.client.gui.components.AbstractSliderButton {
        private final String name;
        private final float min, max;
        private final java.util.function.Consumer<Float> set;

        Slider(int x, int y, int w, String name, float value, float min, float max, java.util.function.Consumer<Float> set) {
            // The base slider stores a 0 to 1 fraction. For example, a ghost strength of 0.5 on
            // the 0.08 to 0.9 range starts at 0.42 / 0.82 ≈ 0.51.
            super(x, y, w, 20, Component.empty(), (value - min) / (max - min));
            this.name = name;
            this.min = min;
            this.max = max;
            this.set = set;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shows the real value as a percentage rather than the slider position, so ghost
            // strength 0.5 reads 50% at about half-way. An empty name leaves only the number.
            setMessage(Component.literal((name.isEmpty() ? "" : name + ": ")
                    + Math.round((min + value * (max - min)) * 100) + "%"));
        }

        @Override
        protected void applyValue() {
            // Converts the fraction back into the min to max range and hands it to the setter on
            // every slider change.
            set.accept((float) (min + value * (max - min)));
        }
    }
}
