// Stand-in for Minecraft's GuiEventListener (net.minecraft.client.gui.components.events): something on a screen that takes input.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    default boolean mouseReleased(MouseButtonEvent event) { return false; }

    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }

    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }

    default boolean keyPressed(KeyEvent event) { return false; }

    default boolean charTyped(char codePoint, int modifiers) { return false; }

    default boolean isMouseOver(double x, double y) { return false; }

    /**
     * Minecraft leaves these two abstract; this stub ignores setFocused, and isFocused always
     * gives false.
     */
    default void setFocused(boolean focused) {}

    default boolean isFocused() { return false; }
}
