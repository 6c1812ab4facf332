// Stand-in for the game's world renderer (net.minecraft.client): what was submitted in a frame, summed up per render type for `frame`.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

class FrameCollector implements SubmitNodeCollector {
    private final Vec3 camera;
    final Map<String, Sum> byType = new LinkedHashMap<>();

    FrameCollector(Vec3 camera) { this.camera = camera; }

    /** Draws the geometry at once into a sum: vertices, colours and the world cells it covers. */
    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        Sum sum = byType.computeIfAbsent(type.toString(), t -> new Sum());
        renderer.render(poseStack.last().copy(), sum.new Buffer());
    }

    final class Sum {
        int vertices;
        final Map<String, Integer> colours = new TreeMap<>();
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE}, max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};

        @Override public String toString() {
            if (vertices == 0) return "0 vertices";
            return String.format("%d vertices, world x %.1f..%.1f y %.1f..%.1f z %.1f..%.1f, colours %s", vertices,
                    min[0], max[0], min[1], max[1], min[2], max[2], colours);
        }

        /** Like the game's buffer: takes vertices as given (the renderer applies the pose, addVertex(pose, ...)). */
        final class Buffer implements VertexConsumer {
            @Override public VertexConsumer addVertex(float x, float y, float z) {
                double[] w = {x + camera.x, y + camera.y, z + camera.z};
                for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], w[i]); max[i] = Math.max(max[i], w[i]); }
                vertices++;
                return this;
            }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) {
                return setColor((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF)); }
            @Override public VertexConsumer setColor(int argb) {
                colours.merge(String.format("%08X", argb), 1, Integer::sum); return this; }
            /**
             * UVs, lightmap and overlay coordinates, normals and line width are dropped here. Only
             * the position and colour of each vertex are kept, whereas the game's vertex buffers
             * write every element into the vertex data.
             */
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            @Override public VertexConsumer setLineWidth(float width) { return this; }
            @Override public VertexConsumer setUv3(float u, float v) { return this; }
        }
    }
}
