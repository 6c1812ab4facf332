// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): every block, made on first use from its id.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Makes each block on first lookup from its id, picking its class, state properties and placement
 * facing from name patterns, and caches one instance per id. Unlike Minecraft, whose block
 * registry answers an unknown id with air, byId here builds a plain block for any id.
 */
public final class Blocks {
    private Blocks() {}

    private static final Map<Identifier, Block> BY_ID = new HashMap<>();
    /**
     * creaking_heart gets only an axis here, though Minecraft also gives it a heart-state property
     * and a natural property.
     */
    private static final Set<String> PILLARS = Set.of("basalt", "polished_basalt", "quartz_pillar", "purpur_pillar",
        "hay_block", "bone_block", "bamboo_block", "stripped_bamboo_block", "muddy_mangrove_roots", "deepslate",
        "infested_deepslate", "ochre_froglight", "verdant_froglight", "pearlescent_froglight", "creaking_heart");
    private static final Set<String> DOUBLE_PLANTS = Set.of("tall_grass", "large_fern", "sunflower", "lilac", "rose_bush",
        "peony", "pitcher_plant", "tall_seagrass", "tall_dry_grass");
    private static final Set<String> HEADS = Set.of("skeleton_skull", "wither_skeleton_skull", "zombie_head", "player_head",
        "creeper_head", "dragon_head", "piglin_head");
    private static final Set<String> FACING_OPPOSITE = Set.of("carved_pumpkin", "jack_o_lantern", "end_portal_frame",
        "beehive", "bee_nest", "lectern", "big_dripleaf", "small_dripleaf", "furnace", "smoker", "blast_furnace",
        "ender_chest", "chiseled_bookshelf", "stonecutter", "loom", "vault", "trial_spawner", "decorated_pot");

    public static final Block AIR = block("air");
    public static final Block BARRIER = block("barrier");
    public static final Block CALCITE = block("calcite");
    public static final Block CLAY = block("clay");
    public static final Block COAL_ORE = block("coal_ore");
    public static final Block COARSE_DIRT = block("coarse_dirt");
    public static final Block COBBLESTONE = block("cobblestone");
    public static final Block CRAFTING_TABLE = block("crafting_table");
    public static final Block DIRT = block("dirt");
    public static final Block DIRT_PATH = block("dirt_path");
    public static final Block DRIPSTONE_BLOCK = block("dripstone_block");
    public static final Block FARMLAND = block("farmland");
    public static final Block FERN = block("fern");
    public static final Block FIRE = block("fire");
    public static final Block FLOWER_POT = block("flower_pot");
    public static final Block GOLD_BLOCK = block("gold_block");
    public static final Block GRASS_BLOCK = block("grass_block");
    public static final Block GRAVEL = block("gravel");
    public static final Block LAVA = block("lava");
    public static final Block MOSS_BLOCK = block("moss_block");
    public static final Block MUD = block("mud");
    public static final Block MUDDY_MANGROVE_ROOTS = block("muddy_mangrove_roots");
    public static final Block MYCELIUM = block("mycelium");
    public static final Block NETHER_PORTAL = block("nether_portal");
    public static final Block OAK_LOG = block("oak_log");
    public static final Block OAK_PLANKS = block("oak_planks");
    public static final Block PODZOL = block("podzol");
    public static final Block POWDER_SNOW = block("powder_snow");
    public static final Block RED_SANDSTONE = block("red_sandstone");
    public static final Block ROOTED_DIRT = block("rooted_dirt");
    public static final Block SANDSTONE = block("sandstone");
    public static final Block SHORT_GRASS = block("short_grass");
    public static final Block SNOW = block("snow");
    public static final Block SNOW_BLOCK = block("snow_block");
    public static final Block SPRUCE_LOG = block("spruce_log");
    public static final Block STONE = block("stone");
    public static final Block WATER = block("water");

    private static Block block(String path) { return byId(Identifier.withDefaultNamespace(path)); }

    /** The block for any id, made on first use with the class and properties its name implies; the same instance each time. */
    public static Block byId(Identifier id) {
        synchronized (BY_ID) {
            Block b = BY_ID.get(id);
            if (b == null) {
                b = make(id);
                BY_ID.put(id, b);
            }
            return b;
        }
    }

    private static Block make(Identifier id) {
        String p = id.getPath();
        List<Property<?>> w = List.of(WATERLOGGED);
        if (p.equals("air") || p.equals("cave_air") || p.equals("void_air")) return new Block(id);
        if (p.equals("water") || p.equals("lava")) return new LiquidBlock(id, LEVEL);
        if (p.equals("flower_pot") || p.startsWith("potted_")) return new FlowerPotBlock(id);
        if (p.endsWith("_bed")) return new BedBlock(id, HORIZONTAL_FACING, BED_PART, OCCUPIED);
        if (p.endsWith("_trapdoor")) return new TrapDoorBlock(id, HORIZONTAL_FACING, HALF, OPEN, POWERED, WATERLOGGED);
        if (p.endsWith("_door")) return new DoorBlock(id, HORIZONTAL_FACING, DOUBLE_BLOCK_HALF, DOOR_HINGE, OPEN, POWERED);
        if (p.endsWith("_fence_gate")) return new FenceGateBlock(id, HORIZONTAL_FACING, OPEN, POWERED, IN_WALL);
        if (p.endsWith("_fence")) return new FenceBlock(id, NORTH, EAST, SOUTH, WEST, WATERLOGGED);
        if (p.endsWith("_pane") || p.endsWith("_bars")) return new IronBarsBlock(id, NORTH, EAST, SOUTH, WEST, WATERLOGGED);
        if (p.endsWith("_wall")) {
            Block b = new WallBlock(id, UP, NORTH_WALL, EAST_WALL, SOUTH_WALL, WEST_WALL, WATERLOGGED);
            b.registerDefaultState(b.defaultBlockState().setValue(UP, true));
            return b;
        }
        if (p.endsWith("_stairs")) return new StairBlock(id, HORIZONTAL_FACING, HALF, STAIRS_SHAPE, WATERLOGGED);
        if (p.endsWith("_slab")) return new SlabBlock(id, SLAB_TYPE, WATERLOGGED);
        if (p.endsWith("wall_torch")) return lit(new WallTorchBlock(id, p.startsWith("redstone") ? new Property<?>[]{HORIZONTAL_FACING, LIT} : new Property<?>[]{HORIZONTAL_FACING}));
        if (p.equals("torch") || p.endsWith("_torch")) return lit(p.startsWith("redstone") ? new TorchBlock(id, LIT) : new TorchBlock(id));
        if (p.equals("lantern") || p.endsWith("_lantern") && !p.equals("jack_o_lantern") && !p.equals("sea_lantern"))
            return new LanternBlock(id, HANGING, WATERLOGGED);
        if (p.endsWith("_wall_hanging_sign") || p.endsWith("_wall_sign")) return wall(new SignBlock(id, HORIZONTAL_FACING, WATERLOGGED));
        if (p.endsWith("_hanging_sign")) return new SignBlock(id, ROTATION_16, ATTACHED, WATERLOGGED);
        if (p.endsWith("_sign")) return new SignBlock(id, ROTATION_16, WATERLOGGED);
        if (p.endsWith("_wall_banner")) return wall(new EntityHolderBlock(id, HORIZONTAL_FACING));
        if (p.endsWith("_banner")) return new EntityHolderBlock(id, ROTATION_16);
        if (p.endsWith("_wall_skull") || p.endsWith("_wall_head")) return wall(new EntityHolderBlock(id, HORIZONTAL_FACING, POWERED));
        if (HEADS.contains(p)) return new EntityHolderBlock(id, ROTATION_16, POWERED);
        if (p.endsWith("_wall_fan")) return wall(new Block(id, HORIZONTAL_FACING, WATERLOGGED));
        if (p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_hyphae") || PILLARS.contains(p)
            || p.endsWith("_stem") && (p.contains("crimson") || p.contains("warped")))
            return new RotatedPillarBlock(id, AXIS);
        if (p.endsWith("chain")) return new RotatedPillarBlock(id, AXIS, WATERLOGGED);
        if (p.endsWith("_leaves")) {
            Block b = new Block(id, DISTANCE, PERSISTENT, WATERLOGGED);
            b.registerDefaultState(b.defaultBlockState().setValue(DISTANCE, 7));
            return b;
        }
        if (p.endsWith("_sapling")) return new SaplingBlock(id, STAGE);
        if (p.equals("mangrove_propagule")) return new SaplingBlock(id, STAGE, AGE_4, HANGING, WATERLOGGED);
        if (p.endsWith("_button")) return new ButtonBlock(id, ATTACH_FACE, HORIZONTAL_FACING, POWERED);
        if (p.equals("lever")) return new LeverBlock(id, ATTACH_FACE, HORIZONTAL_FACING, POWERED);
        if (p.equals("rail")) return new RailBlock(id, RAIL_SHAPE, WATERLOGGED);
        if (p.endsWith("_rail")) return new RailBlock(id, RAIL_SHAPE_STRAIGHT, POWERED, WATERLOGGED);
        if (p.equals("chest") || p.equals("trapped_chest") || p.endsWith("copper_chest"))
            return new ChestBlock(id, HORIZONTAL_FACING, CHEST_TYPE, WATERLOGGED);
        if (p.endsWith("campfire")) {
            Block b = new CampfireBlock(id, HORIZONTAL_FACING, LIT, SIGNAL_FIRE, WATERLOGGED);
            b.registerDefaultState(b.defaultBlockState().setValue(LIT, true));
            return b;
        }
        if (p.equals("chiseled_bookshelf")) {
            List<Property<?>> l = new ArrayList<>(CHISELED_BOOKSHELF_SLOTS);
            l.add(HORIZONTAL_FACING);
            return new ChiseledBookShelfBlock(id, l.toArray(new Property<?>[0]));
        }
        if (p.endsWith("anvil")) return new AnvilBlock(id, HORIZONTAL_FACING);
        if (p.equals("stonecutter")) return new StonecutterBlock(id, HORIZONTAL_FACING);
        if (p.equals("crafting_table") || p.equals("fletching_table") || p.equals("smithing_table")) return new CraftingTableBlock(id);
        if (p.equals("cartography_table")) return new CartographyTableBlock(id);
        if (p.equals("grindstone")) return new GrindstoneBlock(id, ATTACH_FACE, HORIZONTAL_FACING);
        if (p.equals("loom")) return new LoomBlock(id, HORIZONTAL_FACING);
        if (p.equals("note_block")) return new NoteBlock(id, NOTEBLOCK_INSTRUMENT, NOTE, POWERED);
        if (p.equals("repeater")) return new RepeaterBlock(id, HORIZONTAL_FACING, DELAY, LOCKED, POWERED);
        if (p.equals("comparator")) return new ComparatorBlock(id, HORIZONTAL_FACING, MODE_COMPARATOR, POWERED);
        if (p.equals("redstone_wire")) return new RedstoneWireBlock(id, NORTH_REDSTONE, EAST_REDSTONE, SOUTH_REDSTONE, WEST_REDSTONE, POWER);
        if (p.equals("respawn_anchor")) return new RespawnAnchorBlock(id, RESPAWN_ANCHOR_CHARGES);
        if (p.equals("cake")) return new CakeBlock(id, BITES);
        if (p.endsWith("candle_cake")) return new CandleCakeBlock(id, LIT);
        if (p.equals("candle") || p.endsWith("_candle")) return new CandleBlock(id, CANDLES, LIT, WATERLOGGED);
        if (p.equals("composter")) return new ComposterBlock(id, LEVEL_COMPOSTER);
        if (p.equals("cauldron") || p.equals("lava_cauldron")) return new CauldronBlock(id);
        if (p.endsWith("_cauldron")) return new CauldronBlock(id, LEVEL_CAULDRON);
        if (p.equals("sweet_berry_bush")) return new SweetBerryBushBlock(id, AGE_3);
        // blocks with a block entity
        if (p.equals("furnace") || p.equals("smoker") || p.equals("blast_furnace")) return new EntityHolderBlock(id, HORIZONTAL_FACING, LIT);
        if (p.equals("barrel")) return facing(new EntityHolderBlock(id, FACING, OPEN), Block.Facing.LOOK_OPPOSITE);
        if (p.equals("dispenser") || p.equals("dropper")) return facing(new EntityHolderBlock(id, FACING, TRIGGERED), Block.Facing.LOOK_OPPOSITE);
        if (p.equals("hopper")) {
            Block b = facing(new EntityHolderBlock(id, FACING_HOPPER, ENABLED), Block.Facing.HOPPER);
            b.registerDefaultState(b.defaultBlockState().setValue(ENABLED, true));
            return b;
        }
        if (p.equals("lectern")) return new EntityHolderBlock(id, HORIZONTAL_FACING, POWERED, HAS_BOOK);
        if (p.equals("brewing_stand")) return new EntityHolderBlock(id, HAS_BOTTLE_0, HAS_BOTTLE_1, HAS_BOTTLE_2);
        if (p.equals("jukebox")) return new EntityHolderBlock(id, HAS_RECORD);
        if (p.equals("bell")) return new EntityHolderBlock(id, BELL_ATTACHMENT, HORIZONTAL_FACING, POWERED);
        if (p.equals("shulker_box") || p.endsWith("_shulker_box")) return facing(new EntityHolderBlock(id, FACING), Block.Facing.CLICKED);
        if (p.equals("ender_chest")) return new EntityHolderBlock(id, HORIZONTAL_FACING, WATERLOGGED);
        if (p.equals("decorated_pot")) return facing(new EntityHolderBlock(id, HORIZONTAL_FACING, CRACKED, WATERLOGGED), Block.Facing.ALONG);
        if (p.equals("beehive") || p.equals("bee_nest")) return new EntityHolderBlock(id, HORIZONTAL_FACING, LEVEL_HONEY);
        if (p.equals("daylight_detector")) return new EntityHolderBlock(id, POWER, INVERTED);
        if (p.equals("conduit")) return new EntityHolderBlock(id, WATERLOGGED);
        // Crafter, vault and trial_spawner get no properties here. In Minecraft the crafter has
        // orientation, triggered and crafting; the vault has facing, vault state and ominous; the
        // trial spawner has its own state and ominous.
        if (Set.of("beacon", "enchanting_table", "spawner", "trial_spawner", "vault", "crafter").contains(p))
            return new EntityHolderBlock(id);
        // plain blocks with properties
        if (p.equals("observer")) return facing(new Block(id, FACING, POWERED), Block.Facing.LOOK);
        if (p.equals("piston") || p.equals("sticky_piston")) return facing(new Block(id, FACING, EXTENDED), Block.Facing.LOOK_OPPOSITE);
        if (p.equals("end_rod")) return facing(new Block(id, FACING), Block.Facing.CLICKED);
        if (p.equals("lightning_rod")) return facing(new Block(id, FACING, POWERED, WATERLOGGED), Block.Facing.CLICKED);
        if (p.equals("amethyst_cluster") || p.endsWith("amethyst_bud")) return facing(new Block(id, FACING, WATERLOGGED), Block.Facing.CLICKED);
        if (p.equals("ladder")) return wall(new Block(id, HORIZONTAL_FACING, WATERLOGGED));
        if (p.equals("tripwire_hook")) return wall(new Block(id, HORIZONTAL_FACING, ATTACHED, POWERED));
        if (p.equals("cocoa")) return facing(new Block(id, HORIZONTAL_FACING, AGE_2), Block.Facing.INTO);
        // end_portal_frame, big_dripleaf and small_dripleaf reach this line and get only a
        // horizontal facing. Minecraft also gives the frame an eye flag, the big dripleaf tilt and
        // waterlogged, and the small dripleaf a double-block half and waterlogged.
        if (p.endsWith("_glazed_terracotta") || FACING_OPPOSITE.contains(p)) return new Block(id, HORIZONTAL_FACING);
        if (p.startsWith("attached_") && p.endsWith("_stem")) return new Block(id, HORIZONTAL_FACING);
        if (p.equals("sea_pickle")) return new Block(id, PICKLES, WATERLOGGED);
        if (p.equals("turtle_egg")) return new Block(id, EGGS, HATCH);
        if (p.equals("pink_petals") || p.equals("wildflowers")) return new Block(id, HORIZONTAL_FACING, FLOWER_AMOUNT);
        if (p.equals("leaf_litter")) return new Block(id, HORIZONTAL_FACING, SEGMENT_AMOUNT);
        if (p.equals("snow")) return new Block(id, LAYERS);
        if (DOUBLE_PLANTS.contains(p)) return new Block(id, DOUBLE_BLOCK_HALF);
        if (p.equals("grass_block") || p.equals("podzol") || p.equals("mycelium")) return new Block(id, SNOWY);
        if (p.equals("farmland")) return new Block(id, MOISTURE);
        if (p.equals("wheat") || p.equals("carrots") || p.equals("potatoes") || p.endsWith("_stem")) return new Block(id, AGE_7);
        if (p.equals("beetroots") || p.equals("nether_wart") || p.equals("frosted_ice")) return new Block(id, AGE_3);
        if (p.equals("sugar_cane") || p.equals("cactus")) return new Block(id, AGE_15);
        // cave_vines gets only its age here; in Minecraft it also has a berries flag.
        if (p.equals("kelp") || p.endsWith("_vines") && !p.endsWith("_plant") || p.equals("cave_vines")) return new Block(id, AGE_25);
        if (p.equals("fire")) return new Block(id, AGE_15, NORTH, EAST, SOUTH, WEST, UP);
        if (p.equals("vine")) return new Block(id, NORTH, EAST, SOUTH, WEST, UP);
        if (p.equals("glow_lichen") || p.equals("sculk_vein") || p.equals("resin_clump"))
            return new Block(id, NORTH, EAST, SOUTH, WEST, UP, DOWN, WATERLOGGED);
        if (p.endsWith("mushroom_block") || p.equals("mushroom_stem")) {
            Block b = new Block(id, NORTH, EAST, SOUTH, WEST, UP, DOWN);
            b.registerDefaultState(b.defaultBlockState().setValue(NORTH, true).setValue(EAST, true).setValue(SOUTH, true)
                .setValue(WEST, true).setValue(UP, true).setValue(DOWN, true));
            return b;
        }
        if (p.equals("scaffolding")) {
            Block b = new Block(id, STABILITY_DISTANCE, BOTTOM, WATERLOGGED);
            b.registerDefaultState(b.defaultBlockState().setValue(STABILITY_DISTANCE, 7));
            return b;
        }
        if (p.equals("redstone_lamp") || p.equals("redstone_ore") || p.equals("deepslate_redstone_ore")) return new Block(id, LIT);
        if (p.equals("target")) return new Block(id, POWER);
        if (p.equals("tnt")) return new Block(id, UNSTABLE);
        if (p.equals("heavy_weighted_pressure_plate") || p.equals("light_weighted_pressure_plate")) return new Block(id, POWER);
        if (p.endsWith("_pressure_plate")) return new Block(id, POWERED);
        if (p.equals("nether_portal")) return new Block(id, HORIZONTAL_AXIS);
        // Minecraft's bamboo also has a leaves property (none, small, large), which this stub
        // leaves out.
        if (p.equals("bamboo")) return new Block(id, AGE_1, STAGE);
        // Pointed dripstone here lacks the thickness property Minecraft gives it, so only tip
        // direction and waterlogged vary.
        if (p.equals("pointed_dripstone")) return new Block(id, VERTICAL_DIRECTION, WATERLOGGED);
        // The light block gets only waterlogged here; in Minecraft it also has a light level from
        // 0 to 15, defaulting to 15.
        if (p.endsWith("_coral") || p.endsWith("_coral_fan") || p.equals("heavy_core") || p.equals("mangrove_roots")
            || p.endsWith("copper_grate") || p.equals("hanging_roots") || p.equals("barrier") || p.equals("light"))
            return new Block(id, WATERLOGGED);
        return new Block(id);
    }

    private static Block wall(Block b) { return facing(b, Block.Facing.WALL); }

    private static Block facing(Block b, Block.Facing f) {
        b.facing = f;
        return b;
    }

    private static Block lit(Block b) {
        if (b.defaultBlockState().hasProperty(LIT)) b.registerDefaultState(b.defaultBlockState().setValue(LIT, true));
        return b;
    }
}
