package com.obvanor.guide;

import com.obvanor.guide.mixin.BlockItemInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RedstoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Easy Place: aim at a ghost and use it to place the block the guide wants.
 * <p>
 * Where a block ends up and how it is turned depends on the face clicked and
 * the player's view. So instead of clicking and hoping, the block's own
 * placement code is asked: candidate clicks on neighbouring faces are
 * simulated at several view angles until one gives the wanted state. If no
 * click gives a matching block, nothing is placed.
 */
public final class EasyPlace {

    /**
     * Static holder only; never instantiated.
     */
    private EasyPlace() {
    }

    /** Last attempt in words, for the on-screen trace. */
    static String why = "";

    /** Yaw steps (of 22.5°) to try, spread out so early tries cover all directions. */
    private static final int[] ORDER = {0, 4, 8, 12, 2, 6, 10, 14, 1, 3, 5, 7, 9, 11, 13, 15};
    /**
     * Property names for the six connection sides, which depend on neighbours rather than on the
     * click.
     */
    private static final Set<String> SIDES = Set.of("north", "east", "south", "west", "up", "down");

    /** Ticks until the next auto click, refreshed on every attempt. */
    public static int delay = 4;

    /** Returns whether the use was handled here. */
    public static boolean tryUse() {
        // Reset on every attempt; the player-in-the-way branch lowers it to 1 for a quick retry.
        delay = 4;
        if (!Settings.get().easyPlace) return false;
        Minecraft mc = Minecraft.getInstance();
        Guide g = GorilloGuide.guide;
        LocalPlayer p = mc.player;
        // Only a visible guide that is here and not busy placing or previewing takes the click;
        // otherwise normal use goes ahead.
        if (g == null || g.placing || g.previewing || !g.visible || !g.here()) return false;
        if (p == null || mc.level == null || mc.gameMode == null) return false;
        GhostPick.Aim aim = GhostPick.aimed(mc, g);
        why = aim == null ? "not aiming at a ghost" + " (crosshair on "
                + (mc.hitResult instanceof BlockHitResult bh
                ? mc.level.getBlockState(bh.getBlockPos()) + " at " + bh.getBlockPos().toShortString()
                : mc.hitResult) + ")"
                : "aimed at " + aim.pos().toShortString();
        // Only PLACE steps are handled here; every other kind falls through to normal use.
        if (aim == null || aim.step().kind != Guide.Kind.PLACE) return false;
        BlockState want = aim.target();
        BlockPos pos = aim.pos();
        // The upper half of a two-block block comes with the lower one, so
        // the lower half is targeted instead.
        if (want.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && want.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            pos = pos.below();
            want = want.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
        }
        // Same for a bed: it is placed from its foot.
        if (want.getBlock() instanceof BedBlock
                && want.getValue(BedBlock.PART) == BedPart.HEAD) {
            // The head lies one step in the bed's facing from the foot, so step back: facing north
            // with the head at z=5 puts the foot at z=6.
            pos = pos.relative(want.getValue(BedBlock.FACING).getOpposite());
            want = want.setValue(BedBlock.PART, BedPart.FOOT);
        }

        // Some blocks don't come from placing their item: fluids come from
        // buckets, dirt paths and farmland from tools.
        if (want.is(Blocks.WATER) || want.is(Blocks.LAVA)
                || want.is(Blocks.DIRT_PATH) || want.is(Blocks.FARMLAND)) return false;
        if (!(want.getBlock().asItem() instanceof BlockItem)) return false;
        // From here on true is returned even when nothing is placed, so the click never falls
        // through to normal use.
        if (!GhostPick.hold(mc, new ItemStack(want.getBlock().asItem()))) return true;
        // A block can't be placed where the player stands.
        if (p.getBoundingBox().intersects(new AABB(pos)) && !p.isSpectator()) {
            delay = 1; // try again as soon as you step out of the way
            why = "player in the way";
            return true;
        }

        ItemStack hand = p.getMainHandItem();
        // The held item may still not be a block item; the click is swallowed all the same.
        if (!(hand.getItem() instanceof BlockItem item)) return true;
        Plan plan = plan(mc, p, item, hand, pos, want);
        if (plan == null) {
            why = "no click places " + want + " at " + pos.toShortString()
                    + " (there now: " + mc.level.getBlockState(pos) + ")"
                    + (floating ? ", floating" : "");
            // floating was set by plan(): true means no neighbour to click against, false means
            // clicks exist but none gives a matching block.
            mc.gui.hud.setOverlayMessage(Component.literal(floating
                    ? "Nothing next to it to place it against yet: build what's below or beside it first"
                    : "That can't go there yet: it needs something to stick to"), false);
            return true;
        }

        // Turn to the planned angle and tell the server, click, then turn back.
        float yaw = p.getYRot(), pitch = p.getXRot();
        // The view has already been saved, but the player is not turned until a connection is
        // known.
        ClientPacketListener conn = mc.getConnection();
        if (conn == null) return true;
        p.setYRot(plan.yaw);
        p.setXRot(plan.pitch);
        // The server is told the planned view before the click, so the click is judged from the
        // same angle the simulation used.
        conn.send(new ServerboundMovePlayerPacket.Rot(plan.yaw, plan.pitch, p.onGround(), p.horizontalCollision));
        // Clicking a block with its own use would use it: sneak for the
        // click so the item is placed against it instead (not when stacking
        // onto the block itself, which sneaking would stop).
        Input keys = p.input.keyPresses;
        // Skipped when shift is already held, and when stacking onto the wanted block itself.
        boolean sneak = !keys.shift() && !plan.hit.getBlockPos().equals(pos)
                && interactive(mc.level.getBlockState(plan.hit.getBlockPos()));
        if (sneak) {
            Input crouched = new Input(
                    keys.forward(), keys.backward(), keys.left(), keys.right(),
                    keys.jump(), true, keys.sprint());
            // Both the local input and the server are switched to crouching, and both are put back
            // straight after the click.
            p.input.keyPresses = crouched;
            conn.send(new ServerboundPlayerInputPacket(crouched));
        }
        InteractionResult r = mc.gameMode.useItemOn(p, InteractionHand.MAIN_HAND, plan.hit);
        if (sneak) {
            p.input.keyPresses = keys;
            conn.send(new ServerboundPlayerInputPacket(keys));
        }
        why = "clicked " + plan.hit.getDirection() + " at yaw " + plan.yaw + " pitch " + plan.pitch
                + " expecting " + plan.got + ", client now has " + mc.level.getBlockState(pos) + ": " + r;
        // The view is restored locally and on the server whatever the click returned.
        p.setYRot(yaw);
        p.setXRot(pitch);
        conn.send(new ServerboundMovePlayerPacket.Rot(yaw, pitch, p.onGround(), p.horizontalCollision));
        // Swing the hand when the client predicted the placement.
        if (r instanceof InteractionResult.Success s
                && s.swingSource() == InteractionResult.SwingSource.PREDICTED) {
            p.swing(InteractionHand.MAIN_HAND, hand.getInteractAnimation(), false);
        }
        return true;
    }

    /**
     * got is the state the simulation predicted for this click and view.
     */
    private record Plan(BlockHitResult hit, float yaw, float pitch, BlockState got) {
    }

    /**
     * Neighbour clicks come first, clicks on interactive neighbours after, clicks onto the block
     * itself last. The first exact match wins; otherwise the first close match; otherwise null.
     * Also sets floating.
     */
    private static Plan plan(Minecraft mc, LocalPlayer p, BlockItem item, ItemStack hand,
                             BlockPos pos, BlockState want) {
        List<BlockHitResult> clicks = new ArrayList<>();
        // Points on each face to try clicking.
        double[][] spots = {{0.25, 0.25}, {0.75, 0.75}, {0.25, 0.75}, {0.75, 0.25}};
        List<BlockHitResult> usable = new ArrayList<>();
        for (Direction face : Direction.values()) {
            // The hit point lies on the wanted cell's side facing n, which is n's own face: for
            // UP, n is the block below and the point is at y = pos.y, the top of n.
            BlockPos n = pos.relative(face.getOpposite()); // the block the face is picked on
            BlockState ns = mc.level.getBlockState(n);
            // Air and replaceable blocks can't be clicked against.
            if (ns.isAir() || ns.canBeReplaced()) continue;
            // Plain fluids are skipped; a waterlogged block has fluid but is no LiquidBlock, so it
            // stays.
            if (!ns.getFluidState().isEmpty() && ns.getBlock() instanceof LiquidBlock) continue;
            // Surfaces with their own use are tried last.
            boolean use = interactive(ns);
            for (double[] s : spots) {
                (use ? usable : clicks).add(new BlockHitResult(
                        onFace(pos, face.getOpposite(), s[0], s[1]), face, n, false));
            }
        }
        clicks.addAll(usable);
        // Stacking onto the same block: the click is aimed at a face of the
        // block itself.
        boolean stacks = stacks(want);
        // Only when the same block is already there and its kind grows by clicking on it again.
        if (mc.level.getBlockState(pos).getBlock() == want.getBlock() && stacks) {
            for (Direction face : Direction.values()) {
                for (double[] s : spots) {
                    clicks.add(new BlockHitResult(onFace(pos, face, s[0], s[1]), face, pos, false));
                }
            }
        }
        if (clicks.isEmpty()) {
            floating = true;
            return null;
        }
        floating = false;
        // simulate() reads the player's rotation, so the view is turned per try and restored in
        // finally, even on an early return.
        float yaw0 = p.getYRot(), pitch0 = p.getXRot();
        Plan loose = null; // close enough: the fallback
        try {
            // Every yaw in 22.5° steps, some nudged a little off the step,
            // at three pitches.
            for (float pitch : new float[]{0, 75, -75}) {
                for (int r : ORDER) {
                    // r=2 gives 45° + 3° = 48°, keeping the diagonals off the exact edge between
                    // two facings; r=4 gives 90°.
                    float yaw = r * 22.5f + (r % 4 == 2 ? 3.0f : 0);
                    p.setYRot(yaw);
                    p.setXRot(pitch);
                    for (BlockHitResult hit : clicks) {
                        BlockState got = simulate(p, item, hand, hit, pos);
                        if (got == null) continue;
                        if (exact(got, want)) return new Plan(hit, yaw, pitch, got);
                        // Only the first close match is kept; later ones never replace it.
                        if (loose == null && Guide.matches(got, want, Guide.Kind.PLACE)) {
                            loose = new Plan(hit, yaw, pitch, got);
                        }
                        // A stackable block of the right kind counts too.
                        if (loose == null && got.getBlock() == want.getBlock() && stacks) {
                            loose = new Plan(hit, yaw, pitch, got);
                        }
                    }
                }
            }
            return loose;
        } finally {
            p.setYRot(yaw0);
            p.setXRot(pitch0);
        }
    }

    /**
     * Written by plan() and read straight after it in tryUse().
     */
    private static boolean floating;

    /** Blocks that do something of their own when clicked. */
    private static boolean interactive(BlockState s) {
        Block b = s.getBlock();
        return b instanceof BaseEntityBlock
                || b instanceof DoorBlock
                || b instanceof TrapDoorBlock
                || b instanceof FenceGateBlock
                || b instanceof ButtonBlock
                || b instanceof LeverBlock
                || b instanceof BedBlock
                || b instanceof CraftingTableBlock
                || b instanceof AnvilBlock
                || b instanceof RepeaterBlock
                || b instanceof ComparatorBlock
                || b instanceof NoteBlock
                || b instanceof CakeBlock
                || b instanceof FlowerPotBlock
                || b instanceof ComposterBlock
                || b instanceof AbstractCauldronBlock
                || b instanceof RedstoneWireBlock
                || b instanceof CartographyTableBlock
                || b instanceof GrindstoneBlock
                || b instanceof LoomBlock
                || b instanceof StonecutterBlock
                || b instanceof RespawnAnchorBlock
                || b instanceof CandleBlock
                || b instanceof CandleCakeBlock
                || b instanceof SweetBerryBushBlock;
    }

    /**
     * The decision of the block's own placement code for this hit, without
     * touching the world.
     */
    private static BlockState simulate(LocalPlayer p, BlockItem item, ItemStack hand,
                                       BlockHitResult hit, BlockPos pos) {
        try {
            BlockPlaceContext ctx = new BlockPlaceContext(p, InteractionHand.MAIN_HAND, hand, hit);
            // A click where the item can't place gives no state.
            if (!ctx.canPlace()) return null;
            // The item may move the placement elsewhere: only the wanted spot counts.
            ctx = item.updatePlacementContext(ctx);
            // Also null when the item declines the placement.
            if (ctx == null || !ctx.getClickedPos().equals(pos)) return null;
            return ((BlockItemInvoker) item).obvanor$getPlacementState(ctx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Double slabs and blocks with a count grow by being clicked again on the same spot.
     */
    private static boolean stacks(BlockState want) {
        return want.hasProperty(BlockStateProperties.SLAB_TYPE)
                && want.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE
                || want.hasProperty(BlockStateProperties.CANDLES)
                || want.hasProperty(BlockStateProperties.PICKLES)
                || want.hasProperty(BlockStateProperties.EGGS)
                || want.hasProperty(BlockStateProperties.FLOWER_AMOUNT)
                || want.hasProperty(BlockStateProperties.SEGMENT_AMOUNT);
    }

    /**
     * u and v run along the face's two axes from its low corner: pos (2,5,7), NORTH, u=0.25,
     * v=0.75 gives (2.25, 5.75, 7).
     */
    private static Vec3 onFace(BlockPos pos, Direction face, double u, double v) {
        double x = pos.getX(), y = pos.getY(), z = pos.getZ();
        return switch (face) {
            case DOWN -> new Vec3(x + u, y, z + v);
            case UP -> new Vec3(x + u, y + 1, z + v);
            case NORTH -> new Vec3(x + u, y + v, z);
            case SOUTH -> new Vec3(x + u, y + v, z + 1);
            case WEST -> new Vec3(x, y + v, z + u);
            case EAST -> new Vec3(x + 1, y + v, z + u);
        };
    }

    /**
     * Same block, and equal in every property that the click and the view decide.
     */
    private static boolean exact(BlockState got, BlockState want) {
        if (got.getBlock() != want.getBlock()) return false;
        for (Map.Entry<Property<?>, Comparable<?>> e : Guide.props(want)) {
            String n = e.getKey().getName();
            // These follow from the world, neighbours or later use, not from the placement.
            if (n.equals("waterlogged") || n.equals("powered") || n.equals("lit")
                    || n.equals("age") || n.equals("distance") || n.equals("persistent")
                    || n.equals("snowy") || n.equals("open") || n.equals("occupied")
                    || SIDES.contains(n)) continue;
            // Stair shape and chest type come from neighbours.
            if (n.equals("shape") && want.getBlock() instanceof StairBlock) continue;
            if (n.equals("type") && want.getBlock() instanceof ChestBlock) continue;
            // Same block, so want's property exists on got.
            if (!got.getValue(e.getKey()).equals(e.getValue())) return false;
        }
        return true;
    }
}
