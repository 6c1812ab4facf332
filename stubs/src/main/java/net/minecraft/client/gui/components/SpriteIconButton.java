// Stand-in for Minecraft's SpriteIconButton (net.minecraft.client.gui.components): a button showing a sprite (and its label unless icon-only).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class SpriteIconButton extends Button {
    final Identifier sprite;
    final int spriteWidth, spriteHeight;

    SpriteIconButton(int w, int h, Component message, Identifier sprite, int spriteWidth, int spriteHeight, OnPress onPress) {
        super(0, 0, w, h, message, onPress, DEFAULT_NARRATION);
        this.sprite = sprite;
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
    }

    public static Builder builder(Component message, Button.OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress, iconOnly);
    }

    public static class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private final boolean iconOnly;
        private int width = 150, height = 20;
        private Identifier sprite;
        private int spriteWidth, spriteHeight;
        private boolean tooltip;

        Builder(Component message, Button.OnPress onPress, boolean iconOnly) {
            this.message = message;
            this.onPress = onPress;
            this.iconOnly = iconOnly;
        }

        public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
            this.sprite = sprite;
            this.spriteWidth = spriteWidth;
            this.spriteHeight = spriteHeight;
            return this;
        }

        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }

        public Builder withTootip() { tooltip = true; return this; }

        /**
         * Minecraft throws IllegalStateException here when no sprite was set; this stub builds the
         * button with a null sprite.
         */
        public SpriteIconButton build() {
            SpriteIconButton b = iconOnly
                    ? new CenteredIcon(width, height, message, sprite, spriteWidth, spriteHeight, onPress)
                    : new TextAndIcon(width, height, message, sprite, spriteWidth, spriteHeight, onPress);
            if (tooltip) b.setTooltip(Tooltip.create(message));
            return b;
        }
    }

    /** Only the sprite, in the middle of the button. */
    static class CenteredIcon extends SpriteIconButton {
        CenteredIcon(int w, int h, Component m, Identifier s, int sw, int sh, OnPress p) { super(w, h, m, s, sw, sh, p); }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            drawDefaultBackground(g);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX() + (width - spriteWidth) / 2,
                    getY() + (height - spriteHeight) / 2, spriteWidth, spriteHeight, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    /** The label, and the sprite at the right-hand end. */
    static class TextAndIcon extends SpriteIconButton {
        TextAndIcon(int w, int h, Component m, Identifier s, int sw, int sh, OnPress p) { super(w, h, m, s, sw, sh, p); }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            drawDefaultBackground(g);
            String s = FONT.plainSubstrByWidth(getMessage() == null ? "" : getMessage().getString(), width - spriteWidth - 10);
            g.text(FONT, s, getX() + 4, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX() + width - spriteWidth - 4,
                    getY() + (height - spriteHeight) / 2, spriteWidth, spriteHeight, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }
}
