// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): owns the main camera and the frame buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final int WIDTH = 854, HEIGHT = 480;   // the game's default window

    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget("Main", WIDTH, HEIGHT);

    public GameRenderer() {}

    public Camera mainCamera() { return mainCamera; }

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
}
