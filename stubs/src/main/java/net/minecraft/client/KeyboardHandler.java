// Stand-in for Minecraft's KeyboardHandler (net.minecraft.client): keyboard input and the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    KeyboardHandler() {}

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }

    String clipboard() { return clipboard; }
}
