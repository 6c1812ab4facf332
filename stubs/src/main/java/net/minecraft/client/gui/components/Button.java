// Stand-in for Minecraft's Button (net.minecraft.client.gui.components): a button that runs its OnPress.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class Button extends AbstractButton {
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private final OnPress onPress;
    private final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration != null ? createNarration : DEFAULT_NARRATION;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /**
     * A null OnPress is skipped here, while Minecraft's Button calls it unchecked and so fails on
     * null.
     */
    @Override public void onPress(InputWithModifiers input) { if (onPress != null) onPress.onPress(this); }

    @Override MutableComponent createNarrationMessage() {
        return createNarration.createNarrationMessage(() -> Component.literal("Button: ").append(getMessage()));
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public Button build() {
            return new Plain(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }

    /** The ordinary button: the grey face and its centred message. */
    static class Plain extends Button {
        Plain(int x, int y, int w, int h, Component message, OnPress onPress, CreateNarration narration) {
            super(x, y, w, h, message, onPress, narration);
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            drawDefaultBackground(g);
            drawDefaultLabel(g);
        }
    }
}
