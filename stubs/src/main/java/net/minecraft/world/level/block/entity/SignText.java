// Stand-in for Minecraft's SignText (net.minecraft.world.level.block.entity): four lines of sign text with colour and glow.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final List<Component> messages, filteredMessages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() { this(blank(), blank(), DyeColor.BLACK, false); }

    public SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean hasGlowingText) {
        this.messages = List.copyOf(messages);
        this.filteredMessages = List.copyOf(filteredMessages);
        this.color = color;
        this.glowing = hasGlowingText;
    }

    private static List<Component> blank() {
        List<Component> l = new ArrayList<>();
        for (int i = 0; i < 4; i++) l.add(Component.literal(""));
        return l;
    }

    public Component getMessage(int line, boolean filtered) {
        List<Component> l = filtered ? filteredMessages : messages;
        // A line past the end gives empty text here, where Minecraft's array lookup throws.
        return line < l.size() ? l.get(line) : Component.literal("");
    }

    public DyeColor getColor() { return color; }

    public boolean hasGlowingText() { return glowing; }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        for (Component c : messages) b.append(b.length() == 0 ? "" : "|").append(c.getString());
        return "SignText{" + b + ", " + color + (glowing ? ", glowing" : "") + "}";
    }
}
