// Stand-in for Minecraft's BlockItem (net.minecraft.world.item): an item that places its block (or its wall form).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

public class BlockItem extends Item {
    private final Block block;
    private final Block wallBlock;
    private final Direction attachment;

    BlockItem(Identifier id, Block block, Block wallBlock, Direction attachment) {
        super(id);
        this.block = block;
        this.wallBlock = wallBlock;
        this.attachment = attachment;
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(BlockPlaceContext ctx) {
        return place(ctx);
    }

    /** Places the block for this click: the state its placement gives, the other half of two-cell blocks too. */
    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext c = updatePlacementContext(ctx);
        if (c == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(c);
        if (state == null) return InteractionResult.FAIL;
        Level level = c.getLevel();
        BlockPos pos = c.getClickedPos();
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        placeOtherPart(level, pos, state);
        Player player = c.getPlayer();
        if (player == null || !player.hasInfiniteMaterials()) c.getItemInHand().shrink(1);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    private static void placeOtherPart(Level level, BlockPos pos, BlockState state) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) {
            level.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), 3);
        }
        if (state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.FOOT) {
            level.setBlock(pos.relative(state.getValue(BedBlock.FACING)), state.setValue(BedBlock.PART, BedPart.HEAD), 3);
        }
    }

    /** The context to place with; this item places where it was clicked. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext ctx) {
        return ctx;
    }

    /** The state the block takes for this click, or null when it can't go there. */
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState state = wallBlock == null ? block.getStateForPlacement(ctx) : standingOrWall(ctx);
        return state != null && unobstructed(ctx, state) ? state : null;
    }

    /** Torches, signs, banners, heads and fans: the standing form against the attachment face, the wall form on a side. */
    private BlockState standingOrWall(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState fallback = null;
        for (Direction d : ctx.getNearestLookingDirections()) {
            if (d == attachment.getOpposite()) continue;
            if (d == attachment) {
                BlockState s = block.getStateForPlacement(ctx);
                BlockState support = level.getBlockState(pos.relative(d));
                if (s != null && !support.isAir() && !support.canBeReplaced()) return s;
                if (fallback == null) fallback = s;
            } else {
                BlockState s = wallBlock.getStateForPlacement(ctx);
                if (s != null) return s;
            }
        }
        return fallback;
    }

    /** A block that fills its cell can't go where an entity stands. */
    private static boolean unobstructed(BlockPlaceContext ctx, BlockState state) {
        if (!state.isSolidRender()) return true;
        AABB cell = new AABB(ctx.getClickedPos());
        for (Entity e : ctx.getLevel().getEntitiesOfClass(Entity.class, cell)) {
            if (!e.isSpectator() && !(e instanceof net.minecraft.world.entity.decoration.HangingEntity)) return false;
        }
        return true;
    }
}
