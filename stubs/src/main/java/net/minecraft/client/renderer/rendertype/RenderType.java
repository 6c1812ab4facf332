// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer.rendertype): a named kind of geometry.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;

    RenderType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
