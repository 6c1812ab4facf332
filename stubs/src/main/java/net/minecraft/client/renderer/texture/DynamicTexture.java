// Stand-in for Minecraft's DynamicTexture (net.minecraft.client.renderer.texture): a texture made from an image at run time.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.pixels = image;
    }

    NativeImage pixels() { return pixels; }

    @Override void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }

    @Override public String toString() { return label.get(); }
}
