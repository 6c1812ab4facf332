// Stand-in for Minecraft's ShapeRenderer (net.minecraft.client.renderer): emits plain box geometry.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public class ShapeRenderer {
    private ShapeRenderer() {}

    // corners by bits (1 = max x, 2 = max y, 4 = max z), four per face: down, up, north, south, west, east
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    /** Adds the six quads of a box, in the pose's space, with colour, light, overlay and normals. */
    public static void addChainedFilledBoxVertices(PoseStack.Pose pose, VertexConsumer buffer, float minX, float minY,
            float minZ, float maxX, float maxY, float maxZ, int argb, int light, int overlay) {
        for (int f = 0; f < 6; f++) {
            Vector3f n = pose.normal().transform(new Vector3f(NORMALS[f])).normalize();
            for (int i = 0; i < 4; i++) {
                int c = FACES[f][i];
                buffer.addVertex(pose, (c & 1) == 0 ? minX : maxX, (c & 2) == 0 ? minY : maxY, (c & 4) == 0 ? minZ : maxZ)
                        .setColor(argb)
                        .setUv(i == 1 || i == 2 ? 1f : 0f, i >= 2 ? 1f : 0f)
                        .setUv1(overlay & 0xFFFF, overlay >>> 16)
                        .setUv2(light & 0xFFFF, light >>> 16)
                        .setNormal(n.x, n.y, n.z);
            }
        }
    }
}
