// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block with its property values, interned per block.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final List<Property<?>> props;                    // sorted by name, shared by all states of the block
    private final Comparable<?>[] vals;
    private final Map<List<Comparable<?>>, BlockState> table; // the block's interned states

    /** The default state of a block: each property at its first (default) value. */
    public BlockState(Block block, Collection<? extends Property<?>> properties) {
        // Here each property starts at its first possible value; in Minecraft each block registers
        // its own default state.
        this.block = block;
        List<Property<?>> sorted = new ArrayList<>(properties);
        sorted.sort(Comparator.comparing(Property::getName));
        this.props = Collections.unmodifiableList(sorted);
        this.vals = new Comparable<?>[sorted.size()];
        for (int i = 0; i < vals.length; i++) vals[i] = sorted.get(i).getPossibleValues().get(0);
        this.table = new HashMap<>();
        table.put(List.of(vals), this);
    }

    private BlockState(BlockState root, Comparable<?>[] vals) {
        this.block = root.block;
        this.props = root.props;
        this.vals = vals;
        this.table = root.table;
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public boolean is(TagKey<Block> tag) { return tag.contains(block.getId()); }

    public Collection<Property<?>> getProperties() { return props; }

    public boolean hasProperty(Property<?> p) { return props.contains(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        int i = props.indexOf(p);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + p.getName() + " as it does not exist in " + block);
        return p.getValueClass().cast(vals[i]);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) { return set(p, value); }

    private BlockState set(Property<?> p, Comparable<?> value) {
        int i = props.indexOf(p);
        if (i < 0) throw new IllegalArgumentException("Cannot set property " + p.getName() + " as it does not exist in " + block);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p.getName() + " to " + value + " on " + block);
        if (vals[i].equals(value)) return this;
        Comparable<?>[] v = vals.clone();
        v[i] = value;
        synchronized (table) {
            return table.computeIfAbsent(List.of(v), k -> new BlockState(this, v));
        }
    }

    private Property<?> prop(String name) {
        for (Property<?> p : props) if (p.getName().equals(name)) return p;
        return null;
    }

    private Comparable<?> val(String name) {
        int i = props.indexOf(prop(name));
        return i < 0 ? null : vals[i];
    }

    // --- rotation and mirroring ---

    public BlockState rotate(Rotation r) {
        // Minecraft hands rotation to each block's own rotate method; this stub applies one rule
        // set, chosen by property value, to every block.
        if (r == Rotation.NONE) return this;
        BlockState s = this;
        for (int i = 0; i < props.size(); i++) {
            Property<?> p = props.get(i);
            Comparable<?> v = vals[i];
            if (v instanceof Direction d && d.getAxis().isHorizontal() && p.getPossibleValues().contains(r.rotate(d)))
                s = s.set(p, r.rotate(d));
            else if (v instanceof Direction.Axis a && a != Direction.Axis.Y && (r == Rotation.CLOCKWISE_90 || r == Rotation.COUNTERCLOCKWISE_90))
                s = s.set(p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            else if (p.getName().equals("rotation") && v instanceof Integer n)
                s = s.set(p, (n + 4 * r.ordinal()) % 16);
            else if (v instanceof RailShape rail) {
                RailShape to = rail(rail, r::rotate);
                if (p.getPossibleValues().contains(to)) s = s.set(p, to);
            }
        }
        return s.sides(r::rotate);
    }

    public BlockState mirror(Mirror m) {
        // As with rotate, one rule set here stands in for each block's own mirror method in
        // Minecraft.
        if (m == Mirror.NONE) return this;
        BlockState s = this;
        for (int i = 0; i < props.size(); i++) {
            Property<?> p = props.get(i);
            Comparable<?> v = vals[i];
            if (v instanceof Direction d && d.getAxis().isHorizontal() && p.getPossibleValues().contains(m.mirror(d)))
                s = s.set(p, m.mirror(d));
            else if (p.getName().equals("rotation") && v instanceof Integer n)
                s = s.set(p, m == Mirror.FRONT_BACK ? (16 - n) % 16 : (24 - n) % 16);
            else if (v instanceof RailShape rail) {
                RailShape to = rail(rail, m::mirror);
                if (p.getPossibleValues().contains(to)) s = s.set(p, to);
            } else if (v instanceof StairsShape sh)
                s = s.set(p, switch (sh) {
                    case INNER_LEFT -> StairsShape.INNER_RIGHT; case INNER_RIGHT -> StairsShape.INNER_LEFT;
                    case OUTER_LEFT -> StairsShape.OUTER_RIGHT; case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
                    default -> sh;
                });
            else if (v instanceof DoorHingeSide h)
                s = s.set(p, h == DoorHingeSide.LEFT ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
            else if (v instanceof ChestType c && c != ChestType.SINGLE)
                s = s.set(p, c == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT);
        }
        return s.sides(m::mirror);
    }

    /** Moves the north/east/south/west connection values to the sides they turn to. */
    private BlockState sides(java.util.function.UnaryOperator<Direction> turn) {
        Direction[] h = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        Map<Direction, Comparable<?>> old = new EnumMap<>(Direction.class);
        for (Direction d : h) {
            Comparable<?> v = val(d.getName());
            if (v == null || v instanceof Direction) return this;
            old.put(d, v);
        }
        BlockState s = this;
        for (Direction d : h) s = s.set(prop(turn.apply(d).getName()), old.get(d));
        return s;
    }

    private static RailShape rail(RailShape shape, java.util.function.UnaryOperator<Direction> turn) {
        String n = shape.getSerializedName();
        if (n.startsWith("ascending_")) {
            Direction d = turn.apply(Direction.byName(n.substring(10)));
            return RailShape.valueOf("ASCENDING_" + d.name());
        }
        String[] parts = n.split("_");
        Set<Direction> want = Set.of(turn.apply(Direction.byName(parts[0])), turn.apply(Direction.byName(parts[1])));
        for (RailShape r : RailShape.values()) {
            String[] q = r.getSerializedName().split("_");
            if (!q[0].equals("ascending") && Set.of(Direction.byName(q[0]), Direction.byName(q[1])).equals(want)) return r;
        }
        return shape;
    }

    // --- what the block is like ---

    private String path() { return block.getId().getPath(); }

    public boolean isAir() {
        String p = path();
        return p.equals("air") || p.equals("cave_air") || p.equals("void_air");
    }

    public FluidState getFluidState() {
        String p = path();
        if (p.equals("water") || p.equals("lava")) {
            Comparable<?> lv = val("level");
            int level = lv instanceof Integer n ? n : 0;
            // Level 8 and above (falling liquid) gives amount 8, which this stub's FluidState
            // counts as a source; Minecraft gives a falling flowing fluid that is not a source.
            return new FluidState(p, level == 0 || level >= 8 ? 8 : 8 - level);
        }
        if (Boolean.TRUE.equals(val("waterlogged")) || ALWAYS_WET.contains(p)) return new FluidState("water", 8);
        return FluidState.EMPTY;
    }

    private static final Set<String> ALWAYS_WET = Set.of("bubble_column", "kelp", "kelp_plant", "seagrass", "tall_seagrass");
    private static final Set<String> REPLACEABLE = Set.of("air", "cave_air", "void_air", "water", "lava", "short_grass",
        "grass", "tall_grass", "fern", "large_fern", "dead_bush", "bush", "short_dry_grass", "tall_dry_grass", "vine",
        "glow_lichen", "sculk_vein", "fire", "soul_fire", "seagrass", "tall_seagrass", "structure_void", "light",
        "hanging_roots", "crimson_roots", "warped_roots", "nether_sprouts", "leaf_litter", "resin_clump", "bubble_column");

    /**
     * Read here from a fixed id list plus one-layer snow; Minecraft reads a replaceable flag from
     * each block's properties.
     */
    public boolean canBeReplaced() {
        String p = path();
        if (p.equals("snow")) return Integer.valueOf(1).equals(val("layers"));
        return REPLACEABLE.contains(p);
    }

    private static final Set<String> FULL_SPECIAL = Set.of("furnace", "smoker", "blast_furnace", "barrel", "dispenser",
        "dropper", "crafter", "jukebox", "note_block", "crafting_table", "cartography_table", "fletching_table",
        "smithing_table", "loom", "beehive", "bee_nest", "chiseled_bookshelf", "respawn_anchor");
    private static final Set<String> FULL_NAMES = Set.of("bedrock", "shroomlight", "ochre_froglight", "verdant_froglight",
        "pearlescent_froglight", "sea_lantern", "jack_o_lantern", "muddy_mangrove_roots", "bamboo_planks", "bamboo_mosaic",
        "mushroom_stem", "packed_ice", "blue_ice");
    private static final String[] NOT_FULL = {"glass", "leaves", "carpet", "flower", "tulip", "sapling", "propagule",
        "mushroom", "fungus", "roots", "sprouts", "grass", "fern", "bush", "vine", "lichen", "wheat", "carrots",
        "potatoes", "beetroots", "wart", "cane", "cactus", "kelp", "seagrass", "coral", "bamboo", "cake", "candle",
        "chain", "ladder", "lily_pad", "snow", "farmland", "dirt_path", "honey_block", "slime_block", "barrier", "light",
        "structure_void", "cobweb", "scaffolding", "pointed_dripstone", "end_rod", "lightning_rod", "amethyst_cluster",
        "_bud", "sea_pickle", "turtle_egg", "sniffer_egg", "frogspawn", "petals", "wildflowers", "leaf_litter", "head",
        "skull", "pressure_plate", "hopper", "beacon", "conduit", "enchanting_table", "brewing_stand", "cauldron",
        "bell", "lantern", "campfire", "grindstone", "stonecutter", "lectern", "daylight_detector", "anvil", "spawner",
        "tripwire", "iron_bars", "azalea", "dripleaf", "spore_blossom", "hanging", "decorated_pot", "end_portal",
        "dragon_egg", "chorus", "composter", "redstone_wire", "repeater", "comparator", "rail", "torch", "sign",
        "banner", "bed", "door", "fence", "pane", "button", "lever", "cocoa", "berry", "cave_vines", "fire", "portal",
        "bubble_column", "powder_snow", "grate", "resin_clump", "heavy_core", "vault", "piston_head", "moving_piston",
        "eyeblossom", "poppy", "dandelion", "orchid", "allium", "bluet", "daisy", "cornflower", "lily_of_the_valley",
        "rose", "lilac", "peony", "pitcher", "moss_carpet", "shulker_box", "chest", "ice", "mangrove_roots", "water", "lava"};

    /**
     * Guessed here from the block's id and class with name lists; Minecraft derives it from
     * whether the block's occlusion shape fills the whole cube.
     */
    public boolean isSolidRender() {
        if (isAir() || canBeReplaced()) return false;
        String p = path();
        if (block instanceof SlabBlock) return getValue(SlabBlock.TYPE) == SlabType.DOUBLE;
        if (block.getClass() != Block.class && !(block instanceof RotatedPillarBlock) && !FULL_SPECIAL.contains(p)) return false;
        if (FULL_NAMES.contains(p) || p.endsWith("_block") && !p.equals("honey_block") && !p.equals("slime_block")) return true;
        for (String w : NOT_FULL) if (p.contains(w)) return false;
        return true;
    }

    @Override public String toString() {
        // Prints the bare id, as in minecraft:oak_slab[type=top,waterlogged=false]; Minecraft's
        // wraps the block as Block{...} before the brackets.
        StringBuilder b = new StringBuilder(block.getId().toString());
        if (!props.isEmpty()) {
            b.append('[');
            for (int i = 0; i < props.size(); i++) {
                if (i > 0) b.append(',');
                b.append(props.get(i).getName()).append('=').append(name(props.get(i), vals[i]));
            }
            b.append(']');
        }
        return b.toString();
    }

    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
        return p.getName(p.getValueClass().cast(v));
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof BlockState s && s.block == block && Arrays.equals(s.vals, vals);
    }

    @Override public int hashCode() { return 31 * block.hashCode() + Arrays.hashCode(vals); }
}
