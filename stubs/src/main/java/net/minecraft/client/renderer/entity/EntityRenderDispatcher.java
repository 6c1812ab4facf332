// Stand-in for Minecraft's EntityRenderDispatcher (net.minecraft.client.renderer.entity): extracts and draws entities.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    public EntityRenderDispatcher() {}

    /** The entity's render state: its bounding box, relative to its position. */
    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTicks) {
        BoxState s = new BoxState();
        AABB b = entity.getBoundingBox();
        double x = entity.getX(), y = entity.getY(), z = entity.getZ();
        s.box = new float[]{(float) (b.minX - x), (float) (b.minY - y), (float) (b.minZ - z),
                (float) (b.maxX - x), (float) (b.maxY - y), (float) (b.maxZ - z)};
        return s;
    }

    /** Submits the entity, drawn as its bounding box, at x, y, z (relative to the camera). */
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        if (!(state instanceof BoxState s)) return;   // not extracted here: nothing known to draw
        float[] b = s.box;
        int light = state.lightCoords;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(), (pose, vc) ->
                ShapeRenderer.addChainedFilledBoxVertices(pose, vc, b[0], b[1], b[2], b[3], b[4], b[5], 0xFFFFFFFF, light,
                        OverlayTexture.NO_OVERLAY));
        poseStack.popPose();
    }

    private static final class BoxState extends EntityRenderState {
        float[] box;
    }
}
