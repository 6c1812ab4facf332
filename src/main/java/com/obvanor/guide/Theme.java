package com.obvanor.guide;

import net.minecraft.ChatFormatting;

/**
 * The guide's accent colour, chosen by the player in settings, plus the
 * fixed blue brand colour.
 */
public final class Theme {
    private Theme() {
    }

    /** The nine options, named. {@code rgb} is what draws; {@code chat} is the
     *  nearest vanilla chat colour. */
    public enum Colour {
        BLUE("Blue", 0x5555FF, ChatFormatting.BLUE),
        PINK("Pink", 0xFF55FF, ChatFormatting.LIGHT_PURPLE),
        PURPLE("Purple", 0xAA00AA, ChatFormatting.DARK_PURPLE),
        AQUA("Aqua", 0x55FFFF, ChatFormatting.AQUA),
        GREEN("Green", 0x55FF55, ChatFormatting.GREEN),
        GOLD("Gold", 0xFFAA00, ChatFormatting.GOLD),
        RED("Red", 0xFF5555, ChatFormatting.RED),
        YELLOW("Yellow", 0xFFFF55, ChatFormatting.YELLOW),
        WHITE("White", 0xFFFFFF, ChatFormatting.WHITE);

        public final String label;
        public final int rgb;
        public final ChatFormatting chat;

        Colour(String label, int rgb, ChatFormatting chat) {
            this.label = label;
            this.rgb = rgb;
            this.chat = chat;
        }
    }

    public static Colour current() {
        Colour c = Settings.get().colour;
        // Falls back to blue when no colour has been saved.
        return c == null ? Colour.BLUE : c;
    }

    /** Opaque ARGB of the chosen colour. */
    public static int accent() {
        // rgb holds only 24 bits, so full alpha is ORed in.
        return 0xFF000000 | current().rgb;
    }

    /** The chosen colour at a partial alpha, for box fills that sit behind text. */
    public static int accent(int alpha) {
        // alpha is expected in 0 to 255, and higher bits are lost. With 0x80 and the blue option
        // this gives 0x805555FF.
        return alpha << 24 | current().rgb;
    }

    // --- the brand colour: blue -----------------------------------------
    // Blue stays the brand colour regardless of the chosen accent.

    /** The brand blue, as opaque ARGB. */
    public static int brand() {
        return 0xFF000000 | Colour.BLUE.rgb;
    }

    /** The brand blue as a bare rgb int (0xRRGGBB). */
    public static int brandRgb() {
        return Colour.BLUE.rgb;
    }

    /** The vanilla chat colour for the brand blue. */
    public static ChatFormatting brandChat() {
        return Colour.BLUE.chat;
    }

    /** Gold for control keys in chat lines. */
    public static ChatFormatting keyChat() {
        return ChatFormatting.GOLD;
    }

    /** A lighter variant of the brand blue (halfway to white per channel), for drawn
     *  accents that sit behind text and must stay legible. */
    public static int light() {
        int c = Colour.BLUE.rgb;
        // Each channel moves halfway to 255. Blue 0x5555FF becomes 0xAAAAFF, because 85 + 170/2 =
        // 170. The result has no alpha byte.
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        r = r + (255 - r) / 2;
        g = g + (255 - g) / 2;
        b = b + (255 - b) / 2;
        return (r << 16) | (g << 8) | b;
    }
}
