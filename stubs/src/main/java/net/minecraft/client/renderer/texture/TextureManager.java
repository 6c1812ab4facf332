// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): the textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public TextureManager() {}

    /** Registers the texture under the id; a texture it replaces is closed. */
    public void register(Identifier location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** Drops and closes the texture under the id. */
    public void release(Identifier location) {
        AbstractTexture t = byPath.remove(location);
        if (t != null) t.close();
    }

    AbstractTexture getTexture(Identifier location) { return byPath.get(location); }
}
