// Stand-in for Minecraft's FireworkExplosion (net.minecraft.world.item.component): one firework burst's shape and colours.
package net.minecraft.world.item.component;

import java.util.Locale;

import it.unimi.dsi.fastutil.ints.IntList;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {

    public enum Shape {
        SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST;

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /**
     * Minecraft's record keeps the generated toString; this one prints the shape name, then each
     * colour as six hex digits with the alpha byte masked off.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(shape.getSerializedName());
        for (int c : colors) b.append(String.format(" #%06X", c & 0xFFFFFF));
        if (!fadeColors.isEmpty()) {
            b.append(" fading");
            for (int c : fadeColors) b.append(String.format(" #%06X", c & 0xFFFFFF));
        }
        if (hasTrail) b.append(" trail");
        if (hasTwinkle) b.append(" twinkle");
        return b.toString();
    }
}
