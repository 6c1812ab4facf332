/*
 * Records vertex data written through VertexConsumer calls and plays it back later as custom
 * geometry, one batch per render type. buffer hands out a recording consumer for each type; each
 * addVertex starts a new vertex, and the setters after it fill that vertex and mark which
 * attributes were given. flush submits every non-empty recording in the order the types were first
 * asked for, then forgets them all. Setters must come after an addVertex, because they write into
 * the most recently added vertex.
 */
package com.obvanor.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Records vertices per render type and replays them later through the
 * submit collector's custom geometry, in the order the types were first used.
 */
public final class Recorder {
    /**
     * Insertion order is kept, so flush submits types in the order buffer first saw them.
     */
    private final Map<RenderType, Rec> byType = new LinkedHashMap<>();

    /** A buffer that records the vertices for this render type. */
    public VertexConsumer buffer(RenderType type) {
        // Asking again for the same type returns the same recorder, so vertices from separate
        // calls join one batch.
        return byType.computeIfAbsent(type, t -> new Rec());
    }

    /** Submits the recorded geometry, one batch per render type, and clears it. */
    public void flush(SubmitNodeCollector queue) {
        for (var e : byType.entrySet()) {
            Rec r = e.getValue();
            if (r.verts.isEmpty()) continue;
            // The lambda holds on to r itself, so clearing the map below does not lose the
            // vertices it replays.
            queue.submitCustomGeometry(new PoseStack(), e.getKey(), (pose, vc) -> r.replay(vc));
        }
        // The next buffer call starts fresh recorders.
        byType.clear();
    }

    /**
     * One bit per attribute in V.set; replay forwards only attributes whose bit is set, so unset
     * ones are never sent as zeros.
     */
    private static final int COLOR = 0b00001;
    private static final int UV = 0b00010;
    private static final int UV1 = 0b00100;
    private static final int UV2 = 0b01000;
    private static final int NORMAL = 0b10000;
    private static final int WIDTH = 0b100000;
    private static final int UV3 = 0b1000000;

    private static final class V {
        float x, y, z, u, v, nx, ny, nz, w, u3, v3;
        int color, u1, v1, u2, v2, set;
    }

    private static final class Rec implements VertexConsumer {
        final List<V> verts = new ArrayList<>();
        /**
         * The vertex the setters write to; it stays null until the first addVertex.
         */
        V cur;

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            cur = new V(); cur.x = x; cur.y = y; cur.z = z;
            verts.add(cur); return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // Masking each channel to 8 bits keeps a stray value out of its neighbours: r=255,
            // g=128, b=0, a=255 packs to 0xFFFF8000.
            return setColor((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
        }

        @Override public VertexConsumer setColor(int argb) {
            cur.color = argb; cur.set |= COLOR; return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            cur.u = u; cur.v = v; cur.set |= UV; return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            cur.u1 = u; cur.v1 = v; cur.set |= UV1; return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            cur.u2 = u; cur.v2 = v; cur.set |= UV2; return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            cur.nx = x; cur.ny = y; cur.nz = z; cur.set |= NORMAL; return this;
        }

        @Override public VertexConsumer setLineWidth(float w) {
            cur.w = w; cur.set |= WIDTH; return this;
        }

        @Override public VertexConsumer setUv3(float u, float v) {
            cur.u3 = u; cur.v3 = v; cur.set |= UV3; return this;
        }

        /** Replays every recorded vertex with the attributes that were set on it. */
        void replay(VertexConsumer vc) {
            // Attributes are replayed in this fixed order, not the order they were originally set.
            for (V p : verts) {
                vc.addVertex(p.x, p.y, p.z);
                if ((p.set & COLOR) != 0) vc.setColor(p.color);
                if ((p.set & UV) != 0) vc.setUv(p.u, p.v);
                if ((p.set & UV1) != 0) vc.setUv1(p.u1, p.v1);
                if ((p.set & UV2) != 0) vc.setUv2(p.u2, p.v2);
                if ((p.set & NORMAL) != 0) vc.setNormal(p.nx, p.ny, p.nz);
                if ((p.set & WIDTH) != 0) vc.setLineWidth(p.w);
                if ((p.set & UV3) != 0) vc.setUv3(p.u3, p.v3);
            }
        }
    }
}
