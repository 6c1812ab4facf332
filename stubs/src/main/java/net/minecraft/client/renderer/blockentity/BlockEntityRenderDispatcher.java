// Stand-in for Minecraft's BlockEntityRenderDispatcher (net.minecraft.client.renderer.blockentity): the renderer for each block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Every non-null block entity gets the same renderer here, a plain white unit box, whereas
 * Minecraft picks a renderer by block entity type and gives null for types that have none.
 */
public class BlockEntityRenderDispatcher {
    /** Draws any block entity as a plain box filling its block. */
    private static final BlockEntityRenderer<BlockEntity, BlockEntityRenderState> BOX = new BlockEntityRenderer<>() {
        @Override public BlockEntityRenderState createRenderState() { return new BlockEntityRenderState(); }

        @Override public void extractRenderState(BlockEntity blockEntity, BlockEntityRenderState state, float partialTicks,
                Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {}

        @Override public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                CameraRenderState camera) {
            int light = state.lightCoords;
            collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(), (pose, vc) ->
                    ShapeRenderer.addChainedFilledBoxVertices(pose, vc, 0f, 0f, 0f, 1f, 1f, 1f, 0xFFFFFFFF, light,
                            OverlayTexture.NO_OVERLAY));
        }
    };

    public BlockEntityRenderDispatcher() {}

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        return blockEntity == null ? null : (BlockEntityRenderer<E, S>) (BlockEntityRenderer<?, ?>) BOX;
    }
}
