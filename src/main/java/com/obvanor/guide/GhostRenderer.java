package com.obvanor.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Draws the guide's ghost blocks and outlines into the world each frame. */
public final class GhostRenderer {
    private GhostRenderer() {}

    static void init() {}

    static void render(PoseStack ps, Function<RenderType, VertexConsumer> buffers) {}

    static void box(PoseStack ps, VertexConsumer buffer, Vec3 cam, BlockPos pos, int argb, boolean filled) {}

    static void shapeOutline(PoseStack ps, VertexConsumer buffer, VoxelShape shape,
            double x, double y, double z, int argb, float width) {}
}
