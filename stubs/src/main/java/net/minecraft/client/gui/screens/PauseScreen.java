// Stand-in for Minecraft's PauseScreen (net.minecraft.client.gui.screens): the in-game menu opened by Escape.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /** Set by "Save and Quit to Title"; the game loop saves, leaves the world, shows the title screen and clears it. */
    public static volatile boolean saveAndQuitRequested;
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    /**
     * This menu has fewer buttons than Minecraft's, which adds statistics, feedback, bug report
     * and LAN entries; here Advancements and Options only print a line.
     */
    @Override protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102, y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.advancements"),
                b -> Minecraft.out("[screen] Advancements: the stand-in game has no advancements screen"))
                .bounds(x, y + 24, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                b -> Minecraft.out("[screen] Options: the stand-in game has no options screen (use the bind command)"))
                .bounds(x + 106, y + 24, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> {
            b.active = false;
            saveAndQuitRequested = true;
        }).bounds(x, y + 48, 204, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, getTitle(), width / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF);
    }
}
