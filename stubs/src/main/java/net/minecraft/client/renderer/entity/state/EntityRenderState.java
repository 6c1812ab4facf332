// Stand-in for Minecraft's EntityRenderState (net.minecraft.client.renderer.entity.state): an entity as extracted for a frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public int lightCoords = 15728880;   // full bright
}
