// Stand-in for Minecraft's Level (net.minecraft.world.level): a world of blocks (a map over a superflat default) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};
    /**
     * Every dimension gets the overworld's build range of -64 to 319 here, while Minecraft's
     * Nether and End span 0 to 255.
     */
    private static final int MIN_Y = -64, HEIGHT = 384;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Unset cells follow the superflat layers when on (bedrock, dirt, dirt, grass block, air), else air. */
    public boolean flat = true;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private BlockState[] layers;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return REGISTRIES; }

    public boolean isClientSide() { return clientSide; }

    /** One game tick: entities tick, removed ones leave. */
    public void tickLevel() {
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    // ---- blocks

    public int getMaxY() { return MIN_Y + HEIGHT - 1; }

    public boolean isOutsideBuildHeight(int y) { return y < MIN_Y || y >= MIN_Y + HEIGHT; }

    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    /**
     * Any cell within the build height counts as loaded here, while Minecraft also needs the
     * cell's chunk to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : defaultState(pos.getY());
    }

    private BlockState defaultState(int y) {
        if (layers == null) {
            layers = new BlockState[]{state("bedrock"), state("dirt"), state("dirt"), state("grass_block"), state("air")};
        }
        if (!flat || y < MIN_Y || y > MIN_Y + 3) return layers[4];
        return layers[y - MIN_Y];
    }

    private static BlockState state(String id) {
        return Blocks.byId(Identifier.withDefaultNamespace(id)).defaultBlockState();
    }

    /** Sets a block; false when the cell is out of the world or already holds that state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        blocks.put(pos.asLong(), state);
        // Only the flag 2 update to watchers happens here; Minecraft also notifies neighbours for
        // flag 1 and updates neighbour shapes, which this stub skips.
        if ((flags & 2) != 0 && (!clientSide || (flags & 4) == 0)) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** Breaks a block; false when there was nothing to break. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState s = getBlockState(pos);
        if (s.isAir() || s.getBlock() instanceof LiquidBlock) return false;
        // The dropBlock argument is ignored, so nothing ever drops, while Minecraft drops the
        // block's loot when it is true and also plays the break particles and sound.
        if (!setBlock(pos, emptied(s), 3)) return false;
        BlockPos other = null;
        if (s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            other = s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        } else if (s.getBlock() instanceof BedBlock) {
            Direction f = s.getValue(BedBlock.FACING);
            other = pos.relative(s.getValue(BedBlock.PART) == BedPart.FOOT ? f : f.getOpposite());
        }
        // Minecraft clears the other half of a door or bed through neighbour shape updates, and
        // this stub has none, so it clears that half directly.
        if (other != null && getBlockState(other).getBlock() == s.getBlock()) setBlock(other, emptied(getBlockState(other)), 3);
        return true;
    }

    private static BlockState emptied(BlockState s) {
        boolean water = s.hasProperty(BlockStateProperties.WATERLOGGED) && s.getValue(BlockStateProperties.WATERLOGGED);
        return water ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Each cell set in this level (cells left at the default are not listed). */
    public void forEachSetBlock(BiConsumer<BlockPos, BlockState> action) {
        for (Map.Entry<Long, BlockState> e : new ArrayList<>(blocks.entrySet())) action.accept(BlockPos.of(e.getKey()), e.getValue());
    }

    /** Tells watchers (the renderer on a client, the players on a server) that a block changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** Every entity in the level, players included. */
    public List<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !e.isRemoved()) out.add(p);
        return out;
    }

    // ---- rays

    /** Casts the ray cell by cell and stops at the first block it may not pass (blocks count as full cubes). */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction back = nearest(-dx, -dy, -dz);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        BlockPos start = new BlockPos(x, y, z);
        if (stops(getBlockState(start), ctx)) return new BlockHitResult(from, back, start, true);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.POSITIVE_INFINITY : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.POSITIVE_INFINITY : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.POSITIVE_INFINITY : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += tdx;
                x += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += tdy;
                y += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += tdz;
                z += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (!(t <= 1.0)) break;
            BlockPos p = new BlockPos(x, y, z);
            if (isOutsideBuildHeight(y) && (sy > 0 ? y > getMaxY() : y < MIN_Y)) break;
            if (stops(getBlockState(p), ctx)) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, p, false);
            }
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to));
    }

    /** Whether the ray stops at a block: fluids only when asked for; colliders pass through replaceable plants. */
    private static boolean stops(BlockState s, ClipContext ctx) {
        if (s.isAir()) return false;
        if (s.getBlock() instanceof LiquidBlock) {
            return switch (ctx.fluid()) {
                case NONE -> false;
                case WATER -> s.is(Blocks.WATER);
                default -> true;
            };
        }
        return ctx.block() != ClipContext.Block.COLLIDER || !s.canBeReplaced();
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
