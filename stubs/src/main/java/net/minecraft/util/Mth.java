// Stand-in for Minecraft's Mth (net.minecraft.util): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0f;
        if (f >= 180.0f) f -= 360.0f;
        if (f < -180.0f) f += 360.0f;
        return f;
    }
}
