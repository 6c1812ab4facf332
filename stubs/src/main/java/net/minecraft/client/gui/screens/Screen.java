// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): a full-window GUI with widgets, drawing and input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
    public int width;
    public int height;
    protected final Minecraft minecraft;
    protected final Font font;
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private final Set<GuiEventListener> inputOnly = Collections.newSetFromMap(new IdentityHashMap<>());
    private GuiEventListener focused;
    private boolean dragging;
    private AbstractWidget tooltipWidget;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft != null && minecraft.font != null ? minecraft.font : new Font();
    }

    public Component getTitle() { return title; }

    /** Lays the screen out at this size: the widgets are made again by init(). */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    public void resize(int width, int height) { init(width, height); }

    /**
     * Minecraft also sets the initial focus after init(); this stub leaves nothing focused.
     */
    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        inputOnly.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
        if (widget instanceof Renderable r) renderables.remove(r);
        inputOnly.remove(widget);
        if (focused == widget) setFocused((GuiEventListener) null);
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        inputOnly.clear();
    }

    /** The screen's widgets, in the order added (the live list). */
    public List<? extends GuiEventListener> children() { return children; }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public void tick() {}

    /** Called when another screen (or none) takes this one's place. */
    public void removed() {}

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    /** Behind the screen: dark with no world, the world dimmed in one. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Minecraft draws a blurred menu background here, with the panorama when there is no
        // world; this stub only fills a flat colour.
        g.fill(0, 0, width, height, minecraft != null && minecraft.level != null ? 0x90101010 : 0xFF1B1D24);
    }

    /** Draws the widgets (those added to be drawn, and any drawable child added to the list directly). */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        tooltipWidget = null;
        List<Renderable> all = new ArrayList<>(renderables);
        // Minecraft draws only the widgets added as renderables; this stub also draws any drawable
        // child put straight into the list, unless it was added for input only.
        for (GuiEventListener c : children)
            if (c instanceof Renderable r && !inputOnly.contains(c) && !all.contains(r)) all.add(r);
        for (Renderable r : all) {
            r.extractRenderState(g, mouseX, mouseY, partialTick);
            if (r instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null) tooltipWidget = w;
        }
    }

    /** One frame of the screen: background, screen, then the tooltip of the widget under the mouse. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        extractRenderState(g, mouseX, mouseY, partialTick);
        if (tooltipWidget != null) drawTooltip(g, tooltipWidget.getTooltip(), mouseX, mouseY);
    }

    private void drawTooltip(GuiGraphicsExtractor g, Tooltip tip, int mx, int my) {
        if (tip.getMessage() == null) return;
        List<String> lines = font.split(tip.getMessage().getString(), 170);
        int w = 0;
        for (String l : lines) w = Math.max(w, font.width(l));
        int h = lines.size() * 10 - 2;
        int x = mx + 12, y = my - 12;
        if (x + w + 4 > width) x = Math.max(4, mx - 16 - w);
        if (y + h + 4 > height) y = height - h - 4;
        y = Math.max(4, y);
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        g.outline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
    }

    // ---- input ----

    /** A click goes to the first widget that takes it; that widget gets the focus (and the drag, for the left button). */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener c : new ArrayList<>(children)) {
            if (c.mouseClicked(event, doubleClick)) {
                if (children.contains(c)) setFocused(c);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
    }

    @Override public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener c : new ArrayList<>(children))
            if (c.isMouseOver(x, y) && c.mouseScrolled(x, y, scrollX, scrollY)) return true;
        return false;
    }

    /** Escape closes (when the screen allows it); other keys go to the focused widget; Tab moves the focus. */
    @Override public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // Minecraft orders Tab focus by its focus navigation and also moves the focus with the
        // arrow keys; this stub steps through active, visible widgets in the order added, wrapping
        // at either end, and ignores the arrows.
        if (event.key() == 258) {   // Tab, Shift+Tab backwards
            List<AbstractWidget> order = new ArrayList<>();
            for (GuiEventListener c : children) if (c instanceof AbstractWidget w && w.active && w.visible) order.add(w);
            if (order.isEmpty()) return false;
            int at = order.indexOf(focused);
            int step = (event.modifiers() & 1) != 0 ? -1 : 1;
            int next = at < 0 ? (step > 0 ? 0 : order.size() - 1) : Math.floorMod(at + step, order.size());
            setFocused(order.get(next));
            return true;
        }
        return false;
    }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    @Override public boolean isMouseOver(double x, double y) { return true; }
}
