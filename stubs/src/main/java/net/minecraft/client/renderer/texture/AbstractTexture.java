// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.renderer.texture): a texture the texture manager holds.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    /** Frees what the texture holds; called when the manager drops it. */
    void close() {}
}
