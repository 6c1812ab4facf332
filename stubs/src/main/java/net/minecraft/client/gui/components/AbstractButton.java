// Stand-in for Minecraft's AbstractButton (net.minecraft.client.gui.components): a widget pressed by a click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    static final Font FONT = new Font();

    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress(InputWithModifiers input);

    protected abstract void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractContents(g, mouseX, mouseY, partialTick);
    }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(event); }

    @Override public boolean keyPressed(KeyEvent event) {
        if (!active || !visible) return false;
        int k = event.key();
        if (k != 257 && k != 32 && k != 335) return false;   // Enter, Space, keypad Enter
        onPress(event);
        return true;
    }

    /** The plain button face: grey, lighter when hovered or focused, dark when inactive. */
    void drawDefaultBackground(GuiGraphicsExtractor g) {
        // Flat fills and a one-pixel outline take the place of the game's button sprites.
        int face = !active ? 0xFF3C3C3C : isHoveredOrFocused() ? 0xFF7E88B0 : 0xFF6A6A6A;
        g.fill(getX(), getY(), getX() + width, getY() + height, face);
        g.outline(getX(), getY(), width, height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
    }

    /** The message, centred, cut to the button's width. */
    void drawDefaultLabel(GuiGraphicsExtractor g) {
        Component m = getMessage();
        if (m == null) return;
        String s = FONT.plainSubstrByWidth(m.getString(), width - 6);
        g.centeredText(FONT, s, getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
