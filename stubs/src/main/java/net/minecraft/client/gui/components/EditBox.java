// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a one-line text field that takes typing when focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font != null ? font : new Font();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) { value = value.substring(0, maxLength); changed(); }
    }

    public void setHint(Component hint) { this.hint = hint; }

    public String getValue() { return value; }

    public void setValue(String text) {
        String v = text == null ? "" : text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = v.length();
        if (!v.equals(value)) { value = v; changed(); }
    }

    /** Types text at the cursor: control characters and the section sign are dropped, the rest cut to the max length. */
    private void insertText(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') ok.append(c);
        int room = maxLength - value.length();
        if (room <= 0 || ok.length() == 0) return;
        String add = ok.length() > room ? ok.substring(0, room) : ok.toString();
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    private void changed() {
        cursor = Math.min(cursor, value.length());
    }

    /**
     * Minecraft's EditBox returns false for a character it filters out; this stub returns true
     * even when the character is dropped.
     */
    @Override public boolean charTyped(char c, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        insertText(String.valueOf(c));
        return true;
    }

    /**
     * Minecraft also handles Shift selection, Control word jumps and deletes, and copy, cut, paste
     * and select-all here; this stub has none of these.
     */
    @Override public boolean keyPressed(KeyEvent e) {
        if (!active || !visible || !isFocused()) return false;
        switch (e.key()) {
            case 259 -> {   // Backspace
                if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; changed(); }
            }
            case 261 -> {   // Delete
                if (cursor < value.length()) { value = value.substring(0, cursor) + value.substring(cursor + 1); changed(); }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);             // Left
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // Right
            case 268 -> cursor = 0;                                   // Home
            case 269 -> cursor = value.length();                      // End
            default -> { return false; }
        }
        return true;
    }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int first = firstShown();
        // Each character counts as 6 pixels, unlike Minecraft, which measures with the font: a
        // click at x=40 on a box at 0 lands round(36/6)=6 characters past the first shown.
        cursor = Math.max(0, Math.min(value.length(), first + (int) Math.round((event.x() - getX() - 4) / 6.0)));
    }

    /** The first character shown: the box shows the end of a value too long for it when the cursor is there. */
    private int firstShown() {
        int fit = Math.max(1, (width - 8) / 6);
        return Math.max(0, Math.min(cursor, value.length()) - fit + (isFocused() ? 1 : 0));
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        g.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int ty = getY() + (height - 8) / 2, tx = getX() + 4;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), tx, ty, 0xFF808080, false);
            return;
        }
        int first = firstShown();
        String shown = font.plainSubstrByWidth(value.substring(first), width - 8);
        g.text(font, shown, tx, ty, active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (isFocused()) {
            int cx = tx + font.width(value.substring(first, Math.max(first, cursor)));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal("Edit box: ").append(getMessage()).append(Component.literal(": " + value)));
    }
}
