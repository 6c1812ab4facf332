// Stand-in for Minecraft's Gui (net.minecraft.client.gui): owns the open screen and the HUD.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;
    private int width = 480, height = 270;

    public Gui() { this(null); }

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Opens a screen (null closes it; with no world that is the title screen): the old one is removed, the keys held are
     *  released and the new one initialised, then Fabric's after-init listeners run. */
    public void setScreen(Screen next) {
        Minecraft mc = minecraft != null ? minecraft : Minecraft.getInstance();
        if (next == null && mc != null && mc.level == null) next = new TitleScreen();
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next == null) return;
        KeyMapping.releaseAll();
        next.init(width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(mc, next, width, height);
    }

    /** The GUI's size in GUI pixels; an open screen is laid out again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.resize(width, height);
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    /** One game tick: the HUD's timers and the open screen. */
    public void tick() {
        hud.tick();
        if (screen != null) screen.tick();
    }
}
