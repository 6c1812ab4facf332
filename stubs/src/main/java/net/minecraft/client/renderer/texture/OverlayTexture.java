// Stand-in for Minecraft's OverlayTexture (net.minecraft.client.renderer.texture): packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    private OverlayTexture() {}

    /** No hurt flash and no white flash: u 0, v 10. */
    public static final int NO_OVERLAY = 10 << 16;
}
