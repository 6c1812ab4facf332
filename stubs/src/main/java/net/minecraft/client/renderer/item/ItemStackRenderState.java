// Stand-in for Minecraft's ItemStackRenderState (net.minecraft.client.renderer.item): an item as resolved for drawing.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private static final float HALF = 0.125f;   // an item model is drawn as a small cube

    ItemStack item;
    ItemDisplayContext displayContext;

    public ItemStackRenderState() {}

    void clear() {
        item = null;
        displayContext = null;
    }

    /** Submits the item, drawn as a small cube centred on the pose's origin; nothing for no item. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (item == null) return;
        collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(), (pose, vc) ->
                ShapeRenderer.addChainedFilledBoxVertices(pose, vc, -HALF, -HALF, -HALF, HALF, HALF, HALF, 0xFFFFFFFF,
                        lightCoords, overlayCoords));
    }
}
