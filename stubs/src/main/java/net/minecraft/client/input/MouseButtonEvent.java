// Stand-in for Minecraft's MouseButtonEvent (net.minecraft.client.input): a mouse button at a GUI point.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() { return buttonInfo == null ? 0 : buttonInfo.button(); }

    @Override public int modifiers() { return buttonInfo == null ? 0 : buttonInfo.modifiers(); }
}
