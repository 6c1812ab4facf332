// Stand-in for Minecraft's ChatFormatting (net.minecraft): chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    BLUE('9'), LIGHT_PURPLE('d'), DARK_PURPLE('5'), AQUA('b'), GREEN('a'), GOLD('6'),
    RED('c'), YELLOW('e'), WHITE('f'), GRAY('7'), BOLD('l');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
