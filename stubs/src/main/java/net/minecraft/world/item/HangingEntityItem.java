// Stand-in for Minecraft's HangingEntityItem (net.minecraft.world.item): an item frame or painting item, hung on a block face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;

public class HangingEntityItem extends Item {
    HangingEntityItem(Identifier id) { super(id); }

    /** Hangs the frame or painting (the server's) on the block beside the clicked face, facing out of it; one less in survival. */
    @Override
    public InteractionResult useOn(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        Direction face = ctx.getClickedFace();
        if (!level.isClientSide()) level.addFreshEntity(this == Items.PAINTING ? new Painting(level, pos, face, null)
                : this == Items.GLOW_ITEM_FRAME ? new GlowItemFrame(level, pos, face) : new ItemFrame(level, pos, face));
        if (!ctx.getPlayer().hasInfiniteMaterials()) ctx.getItemInHand().shrink(1);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
