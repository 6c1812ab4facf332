// Stand-in for Blaze3D's RenderTarget (com.mojang.blaze3d.pipeline): the frame buffer, kept as a Java2D image.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    private final String label;
    /** The current frame (internal: the game draws into it, Screenshot reads it). */
    public BufferedImage image;

    public RenderTarget(String label, int width, int height) {
        this.label = label;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
