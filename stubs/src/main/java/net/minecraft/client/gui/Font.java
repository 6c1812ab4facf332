// Stand-in for Minecraft's Font (net.minecraft.client.gui): a fixed-advance GUI font (6 pixels per character, 9-pixel lines).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;

public class Font {
    static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public Font() {}

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE; }

    public int width(FormattedText text) { return text == null ? 0 : width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Splits text into lines no wider than maxWidth, breaking at spaces (and newlines), long words by character. */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / ADVANCE);
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > perLine) {   // a word longer than a line: cut it
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                int need = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (need > perLine && line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
