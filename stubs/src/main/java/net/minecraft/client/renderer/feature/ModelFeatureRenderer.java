// Stand-in for Minecraft's ModelFeatureRenderer (net.minecraft.client.renderer.feature): model drawing, and the crumbling overlay.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** Block-breaking progress drawn over a model. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {}
}
