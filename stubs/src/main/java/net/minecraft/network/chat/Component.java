// Stand-in for Minecraft's Component (net.minecraft.network.chat): a piece of chat/GUI text.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key); }

    static MutableComponent empty() { return new MutableComponent("", null); }

    @Override String getString();

    MutableComponent copy();
}
