// Stand-in for Blaze3D's NativeImage (com.mojang.blaze3d.platform): an image kept as an ABGR pixel array.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;   // ABGR, row by row

    public NativeImage(int width, int height, boolean zero) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** The pixel as ARGB. */
    public int getPixel(int x, int y) { return swap(pixels()[index(x, y)]); }

    /** Sets the pixel from ARGB. */
    public void setPixel(int x, int y, int argb) { pixels()[index(x, y)] = swap(argb); }

    @Override public void close() { pixels = null; }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    // ARGB <-> ABGR: swap the red and blue bytes
    private static int swap(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | (c >> 16) & 0xFF; }
}
