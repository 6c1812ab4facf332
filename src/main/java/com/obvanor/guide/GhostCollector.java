package com.obvanor.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Wraps the frame's submit collector for ghost block entities and entities:
 * while GhostMode is active, what their renderers submit through it comes out
 * translucent at the ghost opacity.
 */
final class GhostCollector implements SubmitNodeCollector {
    private final SubmitNodeCollector queue;

    GhostCollector(SubmitNodeCollector queue) { this.queue = queue; }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        // Outside ghost mode the call passes through unchanged.
        if (!GhostMode.active) { queue.submitCustomGeometry(poseStack, type, renderer); return; }
        float alpha = GhostMode.alpha;   // the opacity now, not when the frame is drawn
        // The renderer's vertices are routed through Faded when the geometry is later drawn.
        queue.submitCustomGeometry(poseStack, type, (pose, vc) -> renderer.render(pose, new Faded(vc, alpha)));
    }

    /** Passes vertices on with every colour's alpha scaled. */
    private record Faded(VertexConsumer vc, float alpha) implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) { vc.addVertex(x, y, z); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // Alpha is scaled and truncated: a = 200 at 0.5 gives 100.
            vc.setColor(r, g, b, (int) (a * alpha)); return this; }
        @Override public VertexConsumer setColor(int argb) {
            // Only the top byte is scaled and RGB is kept: 0x80FFFFFF at 0.5 gives 0x40FFFFFF.
            vc.setColor((int) (((argb >>> 24) & 0xFF) * alpha) << 24 | (argb & 0xFFFFFF)); return this; }
        @Override public VertexConsumer setUv(float u, float v) { vc.setUv(u, v); return this; }
        @Override public VertexConsumer setUv1(int u, int v) { vc.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { vc.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { vc.setNormal(x, y, z); return this; }
        @Override public VertexConsumer setLineWidth(float w) { vc.setLineWidth(w); return this; }
        @Override public VertexConsumer setUv3(float u, float v) { vc.setUv3(u, v); return this; }
    }
}
