// Stand-in for Minecraft's RenderTypes (net.minecraft.client.renderer.rendertype): the render types in use.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
    private RenderTypes() {}

    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType("text_background_see_through");
    private static final RenderType ENTITY_SOLID = new RenderType("entity_solid");

    public static RenderType debugQuads() { return DEBUG_QUADS; }

    public static RenderType lines() { return LINES; }

    /** Position, colour and light quads drawn with no depth test (the see-through name tag background). */
    public static RenderType textBackgroundSeeThrough() { return TEXT_BACKGROUND_SEE_THROUGH; }

    public static RenderType entitySolid() { return ENTITY_SOLID; }
}
