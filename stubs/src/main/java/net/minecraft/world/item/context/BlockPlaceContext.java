// Stand-in for Minecraft's BlockPlaceContext (net.minecraft.world.item.context): a click that places a block, and where it goes.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft's BlockPlaceContext extends UseOnContext; this one stands alone and holds the level,
 * player, hand, stack and hit itself.
 */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemInHand, BlockHitResult hit) {
        this(player.level(), player, hand, itemInHand, hit);
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemInHand, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemInHand;
        this.hitResult = hit;
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        this.replaceClicked = replaceableHere(level.getBlockState(hit.getBlockPos()));
    }

    /** The same click moved to another cell and face. */
    public static BlockPlaceContext at(BlockPlaceContext ctx, BlockPos pos, Direction face) {
        Vec3 loc = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return new BlockPlaceContext(ctx.level, ctx.player, ctx.hand, ctx.itemStack,
                new BlockHitResult(loc, face, pos, false));
    }

    /** Whether a cell holding this state takes the item in hand instead: replaceable blocks, or one more of a stackable block. */
    private boolean replaceableHere(BlockState s) {
        // Minecraft asks the clicked block's own canBeReplaced with this context. This stub
        // instead picks the rule from the state's properties (slab type, candles, layers, pickles,
        // eggs, flower or segment amount), so any block of the item in hand that carries one of
        // them gets that rule.
        if (s.canBeReplaced()) return true;
        if (!(itemStack.getItem() instanceof BlockItem bi) || s.getBlock() != bi.getBlock()) return false;
        if (s.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            SlabType type = s.getValue(BlockStateProperties.SLAB_TYPE);
            if (type == SlabType.DOUBLE) return false;
            if (!replaceClicked) return true;
            boolean upper = getClickLocation().y - getClickedBlockPos().getY() > 0.5;
            Direction face = getClickedFace();
            boolean side = face != Direction.UP && face != Direction.DOWN;
            return type == SlabType.BOTTOM ? face == Direction.UP || upper && side
                    : face == Direction.DOWN || !upper && side;
        }
        if (s.hasProperty(BlockStateProperties.CANDLES)) {
            return !isSecondaryUseActive() && below(s, BlockStateProperties.CANDLES, 4);
        }
        if (s.hasProperty(BlockStateProperties.LAYERS)) {
            return below(s, BlockStateProperties.LAYERS, 8) && (!replaceClicked || getClickedFace() == Direction.UP);
        }
        return !isSecondaryUseActive() && (below(s, BlockStateProperties.PICKLES, 4) || below(s, BlockStateProperties.EGGS, 4)
                || below(s, BlockStateProperties.FLOWER_AMOUNT, 4) || below(s, BlockStateProperties.SEGMENT_AMOUNT, 4));
    }

    private static boolean below(BlockState s, IntegerProperty p, int max) {
        return s.hasProperty(p) && s.getValue(p) < max;
    }

    public BlockPos getClickedPos() { return replaceClicked ? hitResult.getBlockPos() : relativePos; }

    private BlockPos getClickedBlockPos() { return hitResult.getBlockPos(); }

    public boolean canPlace() {
        return replaceClicked || replaceableHere(level.getBlockState(getClickedPos()));
    }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    public Direction getClickedFace() { return hitResult.getDirection(); }

    public Vec3 getClickLocation() { return hitResult.getLocation(); }

    public boolean isInside() { return hitResult.isInside(); }

    public Level getLevel() { return level; }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return itemStack; }

    public boolean isSecondaryUseActive() { return player != null && player.isSecondaryUseActive(); }

    public float getRotation() { return player == null ? 0 : player.getYRot(); }

    /** The horizontal direction the player faces (north without a player). */
    public Direction getHorizontalDirection() { return player == null ? Direction.NORTH : player.getDirection(); }

    /** The direction the player looks at most. */
    public Direction getNearestLookingDirection() { return byLook()[0]; }

    /** All six directions by how much the player looks along them; when placing against a face, into it comes first. */
    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = byLook();
        if (replaceClicked) return dirs;
        Direction into = getClickedFace().getOpposite();
        int i = Arrays.asList(dirs).indexOf(into);
        if (i > 0) {
            System.arraycopy(dirs, 0, dirs, 1, i);
            dirs[0] = into;
        }
        return dirs;
    }

    private Direction[] byLook() {
        Direction[] all = Direction.values().clone();
        if (player == null) return new Direction[]{Direction.DOWN, Direction.NORTH, Direction.EAST,
                Direction.SOUTH, Direction.WEST, Direction.UP};
        Vec3 look = player.getLookAngle();
        Arrays.sort(all, Comparator.comparingDouble(
                (Direction d) -> -(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        return all;
    }
}
