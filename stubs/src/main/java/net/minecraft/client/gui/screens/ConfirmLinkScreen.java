// Stand-in for Minecraft's ConfirmLinkScreen (net.minecraft.client.gui.screens): asks before a web link is opened or copied.
package net.minecraft.client.gui.screens;

import java.net.URI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final URI uri;

    private ConfirmLinkScreen(Screen parent, URI uri) {
        super(Component.translatable("chat.link.confirmTrusted"));
        this.parent = parent;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen parent, URI uri) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, uri));
    }

    @Override protected void init() {
        int y = height / 2 + 10, x = width / 2 - 155;
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), b -> {
            Minecraft.out("[screen] open link " + uri);   // no browser here: the link is printed
            onClose();
        }).bounds(x, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("chat.copy"), b -> {
            minecraft.keyboardHandler.setClipboard(uri.toString());
            onClose();
        }).bounds(x + 105, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(x + 210, y, 100, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(font, getTitle(), width / 2, height / 2 - 30, 0xFFFFFFFF);
        g.centeredText(font, font.plainSubstrByWidth(uri.toString(), width - 20), width / 2, height / 2 - 14, 0xFFA0A0FF);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override public void onClose() { minecraft.gui.setScreen(parent); }
}
