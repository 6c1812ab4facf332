// Stand-in for Minecraft's Block (net.minecraft.world.level.block): a block kind, its state properties and how a click places it.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public class Block implements ItemLike {
    /** How placement sets a "facing" property. */
    enum Facing {
        /** toward the player */ OPPOSITE,
        /** the way the player looks */ ALONG,
        /** a quarter turn clockwise from the player's look */ CLOCKWISE,
        /** out of the clicked face */ CLICKED,
        /** into the clicked face */ INTO,
        /** toward the player, up and down too */ LOOK_OPPOSITE,
        /** the way the player looks, up and down too */ LOOK,
        /** away from the clicked face, down when vertical (hoppers) */ HOPPER,
        /** away from the supporting side (wall torches, signs, banners, heads, fans) */ WALL
    }

    private static final List<String> COUNTS = List.of("candles", "pickles", "eggs", "flower_amount", "segment_amount", "layers");

    private final Identifier id;
    private BlockState defaultState;
    Facing facing = Facing.OPPOSITE;
    private Item item;

    Block(Identifier id, Property<?>... properties) {
        this.id = id;
        this.defaultState = new BlockState(this, List.of(properties));
    }

    /** Changes the default state (for properties whose default is not their first value). */
    final void registerDefaultState(BlockState state) { defaultState = state; }

    public Identifier getId() { return id; }

    public BlockState defaultBlockState() { return defaultState; }

    @Override public Item asItem() {   // the wheat crop comes from its seeds (minecraft:wheat is the harvested item)
        if (item == null) item = Items.byId(id.getPath().equals("wheat") ? Identifier.fromNamespaceAndPath(id.getNamespace(), "wheat_seeds") : id);
        return item;
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem bi ? bi.getBlock() : Blocks.AIR;
    }

    public MutableComponent getName() {
        StringBuilder b = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return Component.literal(b.toString());
    }

    /** The state this block takes when placed by this click, or null when it can't go there. */
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState s = defaultBlockState();
        BlockState here = existing(ctx);
        Direction face = ctx.getClickedFace();
        for (Property<?> p : s.getProperties()) {
            String n = p.getName();
            Object v = null;
            if (n.equals("facing")) {
                if (facing == Facing.WALL) return onWall(ctx, s, p);
                v = facingFor(ctx, p);
            } else if (n.equals("axis")) {
                v = p.getPossibleValues().contains(face.getAxis()) ? face.getAxis() : ctx.getHorizontalDirection().getAxis();
            } else if (n.equals("half") && p.getValueClass() == Half.class) {
                v = upperHalf(ctx) ? Half.TOP : Half.BOTTOM;
            } else if (n.equals("half") && p.getValueClass() == DoubleBlockHalf.class) {
                if (!roomAt(ctx, ctx.getClickedPos().above())) return null;
                v = DoubleBlockHalf.LOWER;
            } else if (n.equals("waterlogged")) {
                v = water(here);
            } else if (n.equals("rotation")) {
                v = (int) Math.floor((ctx.getRotation() + 180.0) * 16.0 / 360.0 + 0.5) & 15;
            } else if (n.equals("face") && p.getValueClass() == AttachFace.class) {
                v = face == Direction.UP ? AttachFace.FLOOR : face == Direction.DOWN ? AttachFace.CEILING : AttachFace.WALL;
            } else if (n.equals("attachment") && p.getValueClass() == BellAttachType.class) {
                v = face == Direction.UP ? BellAttachType.FLOOR : face == Direction.DOWN ? BellAttachType.CEILING : BellAttachType.SINGLE_WALL;
            } else if (n.equals("hanging")) {
                v = face == Direction.DOWN;
            } else if (n.equals("persistent")) {
                v = true;
            } else if (n.equals("shape") && p.getValueClass() == RailShape.class) {
                v = ctx.getHorizontalDirection().getAxis() == Direction.Axis.X ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH;
            } else if (COUNTS.contains(n) && here.getBlock() == this && p instanceof IntegerProperty ip) {
                int now = here.getValue(ip);
                return now < ip.max() ? here.setValue(ip, now + 1) : null;
            }
            if (v != null) s = with(s, p, v);
        }
        return s;
    }

    /** The facing this block's placement gives for the click. */
    private Object facingFor(BlockPlaceContext ctx, Property<?> p) {
        Direction look = ctx.getHorizontalDirection(), face = ctx.getClickedFace();
        boolean attached = hasType(AttachFace.class) || hasType(BellAttachType.class);
        if (attached && face.getAxis().isHorizontal()) return face;       // buttons, levers, grindstones, bells on a wall
        if (attached) return look;
        Direction d = switch (facing) {
            case OPPOSITE -> look.getOpposite();
            case ALONG -> look;
            case CLOCKWISE -> look.getClockWise();
            case CLICKED -> face;
            case INTO -> face.getOpposite();
            case LOOK_OPPOSITE -> ctx.getNearestLookingDirection().getOpposite();
            case LOOK -> ctx.getNearestLookingDirection();
            case HOPPER -> face.getAxis() == Direction.Axis.Y ? Direction.DOWN : face.getOpposite();
            case WALL -> face;
        };
        if (!p.getPossibleValues().contains(d)) d = face.getAxis().isHorizontal() && facing == Facing.INTO ? face.getOpposite()
            : p.getPossibleValues().contains(look.getOpposite()) ? look.getOpposite() : look;
        return d;
    }

    private boolean hasType(Class<?> type) {
        for (Property<?> q : defaultBlockState().getProperties()) if (q.getValueClass() == type) return true;
        return false;
    }

    /** Wall-hung blocks: the first horizontal direction the player looks into with something solid there to hang on. */
    private BlockState onWall(BlockPlaceContext ctx, BlockState s, Property<?> facingProp) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState here = existing(ctx);
        for (Direction d : ctx.getNearestLookingDirections()) {
            if (!d.getAxis().isHorizontal()) continue;
            BlockState support = level == null ? null : level.getBlockState(pos.relative(d));
            if (support == null || !support.isAir() && !support.canBeReplaced()) {
                BlockState out = with(s, facingProp, d.getOpposite());
                for (Property<?> q : out.getProperties()) if (q.getName().equals("waterlogged")) out = with(out, q, water(here));
                return out;
            }
        }
        return null;
    }

    /** The top half of the cell was clicked (or its underside): stairs, trapdoors, slabs. */
    static boolean upperHalf(BlockPlaceContext ctx) {
        Direction face = ctx.getClickedFace();
        return face == Direction.DOWN || face != Direction.UP && ctx.getClickLocation().y - ctx.getClickedPos().getY() > 0.5;
    }

    static BlockState existing(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        return level == null ? Blocks.AIR.defaultBlockState() : level.getBlockState(ctx.getClickedPos());
    }

    static boolean roomAt(BlockPlaceContext ctx, BlockPos pos) {
        Level level = ctx.getLevel();
        if (level == null) return true;
        BlockState s = level.getBlockState(pos);
        return s.isAir() || s.canBeReplaced();
    }

    static boolean water(BlockState here) {
        return here.getFluidState().isSource() && here.getFluidState().fluid().equals("water");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState with(BlockState s, Property<?> p, Object v) {
        if (!s.hasProperty(p) || !p.getPossibleValues().contains(v)) return s;
        return s.setValue((Property) p, (Comparable) v);
    }

    @Override public String toString() { return "Block{" + id + "}"; }
}
