// Stand-in for Minecraft's LevelRenderState (net.minecraft.client.renderer.state.level): the world as extracted for a frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
