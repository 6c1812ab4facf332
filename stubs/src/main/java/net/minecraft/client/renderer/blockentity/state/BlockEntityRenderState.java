// Stand-in for Minecraft's BlockEntityRenderState (net.minecraft.client.renderer.blockentity.state): a block entity as extracted for a frame.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords = 15728880;   // full bright
}
