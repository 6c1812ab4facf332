/*
 * Builds a centred pause-menu panel of clickable tiles, each opening another screen or the
 * material list, plus a Done button that returns to the screen this one was opened from. init
 * sizes the panel from the window width and the labs setting, stores it in px/py/pw/ph, and lays
 * out a two-by-two tile grid with an optional wide row beneath. extractRenderState draws the
 * dimmed backdrop and panel from those same fields before the widgets. Each tile is a Button
 * subclass that draws its own sprite, label and subtitle, greyed when inactive.
 */
package com.obvanor.guide;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The main menu: one button per feature.
 */
public class HubScreen extends Screen {
    /**
     * Text and icon tints: WHITE for active labels, GREY for active subtitles, DIM for all text on
     * an inactive tile.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFF9AA6B8;
    private static final int DIM = 0xFF5C6573;

    /**
     * The screen onClose returns to, so Done and closing both go back to wherever the hub was
     * opened from.
     */
    private final Screen parent;

    /**
     * Panel rectangle, set in init and read by extractRenderState and the Done button; all zero
     * until init runs.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;

    public HubScreen(Screen parent) {
        super(Component.literal("ObvaNor"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Tile width caps at 130 but shrinks so two tiles plus margins fit: a 200-wide window
        // gives (200 - 40) / 2 = 80, so pw = 80 * 2 + 6 + 20 = 186.
        int tw = Math.min(130, (this.width - 40) / 2);
        int th = 62;
        int gap = 6;
        this.pw = tw * 2 + gap + 20;
        boolean labs = Settings.get().labs;
        // Two tile rows plus gap, 62 for the 26-pixel header and the Done row, and 44 for the
        // 38-tall labs row plus its gap: 192 without labs, 236 with.
        this.ph = th * 2 + gap + 62 + (labs ? 44 : 0);
        this.px = (this.width - this.pw) / 2;
        this.py = (this.height - this.ph) / 2;

        int x0 = this.px + 10;
        int y0 = this.py + 26;
        // Read once here, so the material tile's enabled state and subtitle reflect the guide as
        // it was when init last ran.
        Guide g = GorilloGuide.guide;

        tile(x0, y0, tw, th, "browse", "Browser", "Every build, in the game", true, null,
            () -> this.minecraft.gui.setScreen(new BrowseScreen(this)));
        tile(x0 + tw + gap, y0, tw, th, "coop", "Co-op",
            Coop.active() ? Coop.people() + " building now" : "Build with friends", true, null,
            () -> this.minecraft.gui.setScreen(new CoopScreen(this)));
        // The material list needs a build, so its tile is disabled without one.
        tile(x0, y0 + th + gap, tw, th, "materials", "Material list",
            g != null ? "What you still need" : "Pick a build first", g != null,
            "Pick a build in the Browser first, then its material list is here.",
            () -> GorilloGuide.openMaterials(this));
        tile(x0 + tw + gap, y0 + th + gap, tw, th, "settings", "Settings", "Ghosts, sounds, account", true, null,
            () -> this.minecraft.gui.setScreen(new SettingsScreen(this)));
        Village v = Village.active;
        // The Villages tile spans both columns and is only 38 tall, which makes Tile draw it in
        // its compact one-line layout.
        if (labs) {
            tile(x0, y0 + 2 * (th + gap), tw * 2 + gap, 38, "village", "Villages",
                v != null ? v.name + ": " + v.built.size() + " of " + v.items.size() + " built"
                    : "Build your planner villages (Ultimate)",
                true, null, () -> this.minecraft.gui.setScreen(new VillageScreen(this)));
        }

        // Placed 26 above the panel bottom, inside the footer space counted into ph.
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> this.onClose())
            .bounds(this.px + 10, this.py + this.ph - 26, 70, 20).build());
    }

    /** A disabled greyed tile carries the reason as a tooltip. */
    private void tile(int x, int y, int w, int h, String sprite, String label, String sub,
            boolean on, String offTip, Runnable run) {
        Tile t = new Tile(x, y, w, h, sprite, label, sub, run);
        // An inactive tile still draws, in its dimmed colours, but does not react to clicks.
        t.active = on;
        if (!on && offTip != null) {
            t.setTooltip(Tooltip.create(Component.literal(offTip)));
        }
        this.addRenderableWidget(t);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mx, int my, float pt) {
        // Order matters: a translucent full-screen dim, the opaque panel, its outline and the logo
        // go first, and super comes last so the widgets draw on top of the panel.
        gg.fill(0, 0, this.width, this.height, 0x90000000);
        gg.fill(this.px, this.py, this.px + this.pw, this.py + this.ph, 0xF0101318);
        gg.outline(this.px, this.py, this.pw, this.ph, 0xFF000000);
        GorilloGuide.drawLogo(gg, this.font, this.px + 10, this.py + 9);
        super.extractRenderState(gg, mx, my, pt);
    }

    /**
     * Left empty so nothing is drawn here; the backdrop comes from extractRenderState instead.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor gg, int mx, int my, float pt) {
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return true;
    }

    private final class Tile extends Button {
        private final Identifier sprite;
        private final String label;
        private final String sub;

        Tile(int x, int y, int w, int h, String sprite, String label, String sub, Runnable run) {
            super(x, y, w, h, Component.literal(label), b -> run.run(), DEFAULT_NARRATION);
            // The sprite is looked up in the obvanor-guide namespace under the short key passed to
            // tile, such as "browse".
            this.sprite = Identifier.fromNamespaceAndPath("obvanor-guide", sprite);
            this.label = label;
            this.sub = sub;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor gg, int mx, int my, float pt) {
            // Only an active tile highlights, so hovering a disabled tile keeps its normal fill
            // and outline.
            boolean hot = this.active && this.isHoveredOrFocused();
            gg.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height,
                hot ? 0xC0242A33 : 0xC0181C22);
            gg.outline(this.getX(), this.getY(), this.width, this.height,
                hot ? Theme.brand() : 0xFF2A2F38);
            int fg = this.active ? WHITE : DIM;
            // Grid tiles are 62 tall and the labs tile 38, so this threshold picks the layout by
            // height alone.
            if (this.height < 50) {
                // The wide labs tile: icon, name, one line.
                gg.blitSprite(RenderPipelines.GUI_TEXTURED, this.sprite, this.getX() + 10,
                    this.getY() + (this.height - 24) / 2, 24, 24, this.active ? WHITE : 0x60FFFFFF);
                gg.text(HubScreen.this.font, this.label, this.getX() + 42, this.getY() + this.height / 2 - 9, fg, false);
                // The subtitle is cut to the width left after the 42-pixel icon inset, so it
                // cannot run past the tile edge.
                gg.text(HubScreen.this.font, HubScreen.this.font.plainSubstrByWidth(this.sub, this.width - 50),
                    this.getX() + 42, this.getY() + this.height / 2 + 2, this.active ? GREY : DIM, false);
                return;
            }
            // Standard layout: a 24x24 icon centred at the top, then the label and the trimmed
            // subtitle centred below it.
            gg.blitSprite(RenderPipelines.GUI_TEXTURED, this.sprite, this.getX() + this.width / 2 - 12,
                this.getY() + 7, 24, 24, this.active ? WHITE : 0x60FFFFFF);
            int cx = this.getX() + this.width / 2;
            gg.centeredText(HubScreen.this.font, this.label, cx, this.getY() + 36, fg);
            gg.centeredText(HubScreen.this.font, HubScreen.this.font.plainSubstrByWidth(this.sub, this.width - 8),
                cx, this.getY() + 48, this.active ? GREY : DIM);
        }
    }
}
