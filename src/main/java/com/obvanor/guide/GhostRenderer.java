package com.obvanor.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Draws the guide into the world each frame, camera-relative, through the buffers it is given.
 *
 * <p>While building: the current step's unbuilt cells as ghosts in the guide's colour at the
 * ghost opacity (cells whose job is to change a block already there - dig, open, grow, set... -
 * as outlines; block-entity blocks as outlines too, GhostEntities draws their model), the
 * step's wrong cells and every stray in red, the build box, the missing cells of the layers
 * below (layers mode), and the next step's outlines while peeking. While clearing the site,
 * only the red survey and the box. While placing or previewing, the finished build faintly
 * and its footprint on the ground, red where the build cannot go down.
 *
 * <p>Nothing while the guide is hidden, finished, in another dimension or the orbit is flying.
 * With "see through walls" the step's ghosts and the red marks go to a render type drawn over
 * the world instead of the depth-tested debug quads.
 */
public final class GhostRenderer {

    private static final int RED = 0xFF_FF_4B_4B;        // StepArrow's wrong-block red
    private static final int RED_FILL = 0x66_FF_4B_4B;
    private static final int PEEK = 0xFF_8F_B8_FF;       // the step card's peek line
    private static final float E = 0.002f;               // a hair outside the block: no z-fighting
    private static final float FLAT = 1 / 16f;           // the footprint's height
    // Through walls: the game's colour quads with no depth test (position, colour, light).
    static final RenderType SEE_THROUGH = RenderTypes.textBackgroundSeeThrough();

    // corners by bits (1 = max x, 2 = max y, 4 = max z), four per face: down, up, north, south, west, east
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    private GhostRenderer() {}

    /** Nothing to set up ahead of time: the render types are the game's own (RenderTypes). */
    static void init() {}

    static void render(PoseStack ps, Function<RenderType, VertexConsumer> buffers) {
        Guide g = GorilloGuide.guide;
        Minecraft mc = Minecraft.getInstance();
        if (g == null || !g.visible || g.finished || !g.here() || Orbit.active()) return;
        Settings s = Settings.get();
        Level level = mc.level;
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        GhostMode.update(g);
        VertexConsumer quads = buffers.apply(RenderTypes.debugQuads());
        VertexConsumer lines = buffers.apply(RenderTypes.lines());
        VertexConsumer over = s.seeThroughWalls ? buffers.apply(SEE_THROUGH) : quads;

        if (s.buildBox) aabb(ps, lines, cam, g.bounds(), Theme.accent(0x90), 1.5f);

        if (g.placing || g.previewing) {
            // the finished build, faintly, and where it stands on the ground
            int faint = GhostMode.fade(Theme.accent(0x80));
            for (int[] c : g.finishedCells()) box(ps, quads, cam, g.worldPos(c), faint, true);
            boolean refused = g.hillFront != null && !g.onHill || g.treeLog != null && !g.onTree;
            AABB b = g.bounds();
            double top = g.worldPos(new int[] {0, g.surfaceY, 0, 0}).getY() + 1;
            AABB foot = new AABB(b.minX, top, b.minZ, b.maxX, top + FLAT, b.maxZ);
            aabbFilled(ps, quads, cam, foot, refused ? RED_FILL : Theme.accent(0x50));
            aabb(ps, lines, cam, foot, refused ? RED : Theme.accent(0xC0), 2f);
            return;
        }

        // red: every stray (blocks in the way, holes, wrong blocks) and the step's wrong cells,
        // with the layers below also theirs when they are shown
        Guide.Step step = g.step();
        boolean below = g.layered && s.layersBelow;
        Set<Long> red = new LinkedHashSet<>(g.strays);
        if (!g.clearing && step != null)
            for (int i = below ? 0 : g.stepIndex; i <= g.stepIndex; i++) {
                Guide.Step l = g.steps.get(i);
                if (i < g.stepIndex && l.layerNo == 0) continue;
                for (int[] c : l.cells)
                    if (g.cellWrong(level, l, c)) red.add(g.worldPos(c).asLong());
            }
        for (long p : red) {
            box(ps, over, cam, BlockPos.of(p), RED_FILL, true);
            box(ps, lines, cam, BlockPos.of(p), RED, false);
        }
        if (g.clearing || step == null) return;   // the site first, then step 1

        int ghost = GhostMode.fade(Theme.accent());
        for (int[] c : step.cells) {
            if (!todo(g, level, step, c)) continue;
            BlockPos p = g.worldPos(c);
            if (red.contains(p.asLong())) continue;
            BlockState t = g.target(c);
            boolean solid = blocks(step) && !(t.getBlock() instanceof EntityBlock);
            box(ps, solid ? over : lines, cam, p, solid ? ghost : Theme.accent(), solid);
        }

        // layers mode: what is still missing in the layers under this one, fainter
        if (below) {
            int faint = GhostMode.fade(Theme.accent(0x70));
            for (int i = 0; i < g.stepIndex; i++) {
                Guide.Step l = g.steps.get(i);
                if (l.layerNo == 0) continue;
                for (int[] c : l.cells) {
                    if (!todo(g, level, l, c) || red.contains(g.worldPos(c).asLong())) continue;
                    box(ps, quads, cam, g.worldPos(c), faint, true);
                }
            }
        }

        // peek: the next real step's cells as outlines
        if (GorilloGuide.peeking) {
            for (int i = g.stepIndex + 1; i < g.steps.size(); i++) {
                Guide.Step nx = g.steps.get(i);
                if (nx.kind == Guide.Kind.GOTO || nx.kind == Guide.Kind.MILESTONE) continue;
                for (int[] c : nx.cells)
                    if (todo(g, level, nx, c)) box(ps, lines, cam, g.worldPos(c), PEEK, false);
                break;
            }
        }
    }

    /** Steps that put blocks down, drawn as filled ghosts. */
    private static boolean blocks(Guide.Step s) {
        return s.kind == Guide.Kind.PLACE || s.kind == Guide.Kind.SCAFFOLD;
    }

    /** Whether a cell of this step still shows: not done, and for block steps something to place. */
    private static boolean todo(Guide g, Level level, Guide.Step s, int[] c) {
        switch (s.kind) {
            case PLACE, SCAFFOLD -> {
                BlockState t = g.target(c);
                if (t == null || t.isAir()) return false;
            }
            case CLEAR, OPEN, GROW, EXTINGUISH, SET -> { }
            default -> { return false; }   // entities: GhostEntities; goto, milestone: no cells
        }
        return !g.cellDone(level, s, c);
    }

    /** One cube at {@code pos}, camera-relative: six filled faces, or its twelve edges as lines. */
    static void box(PoseStack ps, VertexConsumer buffer, Vec3 cam, BlockPos pos, int argb, boolean filled) {
        float x = (float) (pos.getX() - cam.x), y = (float) (pos.getY() - cam.y), z = (float) (pos.getZ() - cam.z);
        if (filled) filled(ps.last(), buffer, x - E, y - E, z - E, x + 1 + E, y + 1 + E, z + 1 + E, argb);
        else edges(ps.last(), buffer, x - E, y - E, z - E, x + 1 + E, y + 1 + E, z + 1 + E, argb, 2f);
    }

    /** The edges of each box of the shape, moved by {@code x, y, z}, as lines. */
    static void shapeOutline(PoseStack ps, VertexConsumer buffer, VoxelShape shape,
            double x, double y, double z, int argb, float width) {
        for (AABB b : shape.toAabbs())
            edges(ps.last(), buffer, (float) (x + b.minX), (float) (y + b.minY), (float) (z + b.minZ),
                    (float) (x + b.maxX), (float) (y + b.maxY), (float) (z + b.maxZ), argb, width);
    }

    private static void aabb(PoseStack ps, VertexConsumer buffer, Vec3 cam, AABB b, int argb, float width) {
        edges(ps.last(), buffer, (float) (b.minX - cam.x), (float) (b.minY - cam.y), (float) (b.minZ - cam.z),
                (float) (b.maxX - cam.x), (float) (b.maxY - cam.y), (float) (b.maxZ - cam.z), argb, width);
    }

    private static void aabbFilled(PoseStack ps, VertexConsumer buffer, Vec3 cam, AABB b, int argb) {
        filled(ps.last(), buffer, (float) (b.minX - cam.x), (float) (b.minY - cam.y), (float) (b.minZ - cam.z),
                (float) (b.maxX - cam.x), (float) (b.maxY - cam.y), (float) (b.maxZ - cam.z), argb);
    }

    private static void filled(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float z0,
            float x1, float y1, float z1, int argb) {
        for (int f = 0; f < 6; f++) {
            Vector3f n = pose.normal().transform(new Vector3f(NORMALS[f])).normalize();
            for (int c : FACES[f])
                buffer.addVertex(pose, (c & 1) == 0 ? x0 : x1, (c & 2) == 0 ? y0 : y1, (c & 4) == 0 ? z0 : z1)
                        .setColor(argb)
                        .setUv2(240, 240)   // full bright, for SEE_THROUGH's light
                        .setNormal(n.x, n.y, n.z);
        }
    }

    /** Twelve edges: from each corner, along each axis it is at the minimum of. */
    private static void edges(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float z0,
            float x1, float y1, float z1, int argb, float width) {
        for (int axis = 1; axis <= 4; axis <<= 1) {
            Vector3f n = pose.normal().transform(new Vector3f(axis == 1 ? 1 : 0, axis == 2 ? 1 : 0, axis == 4 ? 1 : 0))
                    .normalize();
            for (int c = 0; c < 8; c++) {
                if ((c & axis) != 0) continue;
                for (int end : new int[] {c, c | axis})
                    buffer.addVertex(pose, (end & 1) == 0 ? x0 : x1, (end & 2) == 0 ? y0 : y1, (end & 4) == 0 ? z0 : z1)
                            .setColor(argb)
                            .setNormal(n.x, n.y, n.z)
                            .setLineWidth(width);
            }
        }
    }
}
