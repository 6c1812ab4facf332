package com.obvanor.guide;

/**
 * Translucent ghosts: the shared opacity used while ghost blocks and
 * entities are rendered.
 */
public final class GhostMode {
    private GhostMode() {}

    public static boolean active = false;   // true while ghosts are being submitted
    public static float alpha = 0.5f;

    /** Once per frame: ghost opacity from the settings, the step fade-in and the breathing. */
    public static float update(Guide g) {
        Settings s = Settings.get();
        long now = System.currentTimeMillis();
        // Goes from 0 to 1 over the 350 ms after the step is shown.
        float fade = Math.min(1f, Math.max(0f, (now - g.stepShownAt) / 350f));
        fade = fade * fade * (3f - 2f * fade);      // smoothstep, not a pop
        float breath = s.breathing ? 1f + 0.12f * (float) Math.sin(now / 900.0 * Math.PI * 2) : 1f;
        // With opacity 0.5 and no breathing, alpha is 0.125 at the start and 0.5 once faded in.
        // Breathing swings it by 12%, and the result is kept between 0.05 and 0.95.
        alpha = Math.max(0.05f, Math.min(0.95f, s.ghostOpacity * (0.25f + 0.75f * fade) * breath));
        return alpha;
    }

    /** Scales a colour's alpha by the current ghost opacity. */
    public static int fade(int argb) {
        // With an alpha of 0.5, a full 0xFF becomes 127. The colour bits are kept unchanged.
        int a = (int) (((argb >>> 24) & 0xFF) * alpha);
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
