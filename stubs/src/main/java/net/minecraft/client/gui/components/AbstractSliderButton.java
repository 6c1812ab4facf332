// Stand-in for Minecraft's AbstractSliderButton (net.minecraft.client.gui.components): a slider holding a value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = Math.max(0, Math.min(1, value));
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Sets the value (clamped to 0..1); a change is applied and the message updated. */
    private void setValue(double v) {
        double old = value;
        value = Math.max(0, Math.min(1, v));
        if (old != value) applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + HANDLE / 2.0)) / (width - HANDLE)); }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }

    @Override protected void onDrag(MouseButtonEvent event, double dragX, double dragY) { setValueFromMouse(event.x()); }

    @Override public boolean keyPressed(KeyEvent e) {
        if (!active || !visible || !isFocused()) return false;
        if (e.key() == 263 || e.key() == 262) {   // Left / Right: one pixel step
            setValue(value + (e.key() == 263 ? -1.0 : 1.0) / (width - HANDLE));
            return true;
        }
        return false;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The track and handle are flat rectangles rather than the game's slider sprites.
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF2A2A2A);
        g.outline(getX(), getY(), width, height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
        int hx = getX() + (int) (value * (width - HANDLE));
        g.fill(hx, getY(), hx + HANDLE, getY() + height, !active ? 0xFF3C3C3C : isHoveredOrFocused() ? 0xFFA8B0D0 : 0xFF8A8A8A);
        g.outline(hx, getY(), HANDLE, height, 0xFF000000);
        if (getMessage() != null) {
            String s = AbstractButton.FONT.plainSubstrByWidth(getMessage().getString(), width - 6);
            g.centeredText(AbstractButton.FONT, s, getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {
        // The narration is a literal English "Slider: " prefix, while the game uses a translatable
        // slider narration.
        output.add(Component.literal("Slider: ").append(getMessage()));
    }
}
