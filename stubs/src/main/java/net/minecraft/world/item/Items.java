// Stand-in for Minecraft's Items (net.minecraft.world.item): the item registry by id, block items made from blocks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public class Items {
    private static final Map<Identifier, Item> BY_ID = new HashMap<>();

    /** Blocks whose item has another id. */
    private static final Map<String, String> BLOCK_TO_ITEM = Map.ofEntries(
            Map.entry("wall_torch", "torch"), Map.entry("soul_wall_torch", "soul_torch"),
            Map.entry("redstone_wall_torch", "redstone_torch"), Map.entry("copper_wall_torch", "copper_torch"),
            Map.entry("redstone_wire", "redstone"), Map.entry("tripwire", "string"),
            Map.entry("carrots", "carrot"), Map.entry("potatoes", "potato"), Map.entry("beetroots", "beetroot_seeds"),
            Map.entry("melon_stem", "melon_seeds"), Map.entry("attached_melon_stem", "melon_seeds"),
            Map.entry("pumpkin_stem", "pumpkin_seeds"), Map.entry("attached_pumpkin_stem", "pumpkin_seeds"),
            Map.entry("sweet_berry_bush", "sweet_berries"), Map.entry("cave_vines", "glow_berries"),
            Map.entry("cave_vines_plant", "glow_berries"), Map.entry("cocoa", "cocoa_beans"),
            Map.entry("torchflower_crop", "torchflower_seeds"), Map.entry("pitcher_crop", "pitcher_pod"),
            Map.entry("kelp_plant", "kelp"), Map.entry("twisting_vines_plant", "twisting_vines"),
            Map.entry("weeping_vines_plant", "weeping_vines"), Map.entry("bamboo_sapling", "bamboo"),
            Map.entry("big_dripleaf_stem", "big_dripleaf"), Map.entry("water_cauldron", "cauldron"),
            Map.entry("lava_cauldron", "cauldron"), Map.entry("powder_snow_cauldron", "cauldron"),
            Map.entry("powder_snow", "powder_snow_bucket"));

    /** Items that place a block with another id. */
    private static final Map<String, String> ITEM_TO_BLOCK = Map.ofEntries(
            Map.entry("redstone", "redstone_wire"), Map.entry("string", "tripwire"), Map.entry("carrot", "carrots"),
            Map.entry("potato", "potatoes"), Map.entry("beetroot_seeds", "beetroots"), Map.entry("wheat_seeds", "wheat"),
            Map.entry("melon_seeds", "melon_stem"), Map.entry("pumpkin_seeds", "pumpkin_stem"),
            Map.entry("sweet_berries", "sweet_berry_bush"), Map.entry("glow_berries", "cave_vines"),
            Map.entry("cocoa_beans", "cocoa"), Map.entry("torchflower_seeds", "torchflower_crop"),
            Map.entry("pitcher_pod", "pitcher_crop"));

    /** Blocks that have no item. */
    private static final Set<String> NO_ITEM = Set.of("cave_air", "void_air", "water", "lava", "fire", "soul_fire",
            "bubble_column", "nether_portal", "end_portal", "end_gateway", "moving_piston", "piston_head",
            "frosted_ice", "tall_seagrass");

    /** Items that are not blocks. */
    private static final Set<String> PLAIN = Set.of("bucket", "bone_meal", "bone", "book", "writable_book",
            "written_book", "enchanted_book", "knowledge_book", "compass", "recovery_compass", "clock", "emerald",
            "diamond", "coal", "charcoal", "flint", "flint_and_steel", "stick", "feather", "gunpowder", "leather",
            "paper", "arrow", "spectral_arrow", "tipped_arrow", "bow", "crossbow", "trident", "shield", "elytra",
            "armor_stand", "name_tag", "lead", "saddle", "shears",
            "fishing_rod", "map", "filled_map", "ender_pearl", "ender_eye", "blaze_rod", "blaze_powder", "breeze_rod",
            "slime_ball", "snowball", "egg", "blue_egg", "brown_egg", "apple", "golden_apple", "enchanted_golden_apple",
            "bread", "cookie", "experience_bottle", "glass_bottle", "potion", "splash_potion", "lingering_potion",
            "honey_bottle", "honeycomb", "ink_sac", "glow_ink_sac", "clay_ball", "brick", "nether_brick", "quartz",
            "amethyst_shard", "prismarine_shard", "prismarine_crystals", "rabbit_hide", "rabbit_foot",
            "phantom_membrane", "nautilus_shell", "heart_of_the_sea", "nether_star", "totem_of_undying",
            "firework_rocket", "firework_star", "fire_charge", "spyglass", "brush", "mace", "wind_charge",
            "echo_shard", "goat_horn", "bundle", "minecart", "raw_iron", "raw_gold", "raw_copper", "lapis_lazuli",
            "glowstone_dust", "sugar", "wheat", "beef", "cooked_beef", "porkchop", "cooked_porkchop", "chicken",
            "cooked_chicken", "mutton", "cooked_mutton", "rabbit", "cooked_rabbit", "cod", "cooked_cod", "salmon",
            "cooked_salmon", "tropical_fish", "pufferfish", "baked_potato", "poisonous_potato", "golden_carrot",
            "melon_slice", "glistering_melon_slice", "pumpkin_pie", "dried_kelp", "rotten_flesh", "spider_eye",
            "fermented_spider_eye", "magma_cream", "ghast_tear", "beetroot", "chorus_fruit", "popped_chorus_fruit",
            "turtle_scute", "armadillo_scute", "wolf_armor", "shulker_shell", "debug_stick", "resin_brick", "netherite_scrap",
            "powder_snow_bucket", "water_bucket", "lava_bucket", "milk_bucket", "carrot_on_a_stick");
    private static final String[] PLAIN_ENDS = {"_sword", "_pickaxe", "_axe", "_shovel", "_hoe", "_helmet",
            "_chestplate", "_leggings", "_boots", "_bucket", "_ingot", "_nugget", "_dye", "_spawn_egg", "_boat",
            "_raft", "_minecart", "_horse_armor", "_pottery_sherd", "_smithing_template", "_banner_pattern", "_stew",
            "_soup", "_on_a_stick", "_harness", "_spear"};

    /**
     * These fields are filled through byId when the class loads, and any other item is made only
     * the first time its id is asked for, while Minecraft registers every item when Items loads.
     */
    public static final Item AIR = byId(Identifier.withDefaultNamespace("air"));
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item BOOK = item("book");
    public static final Item COMPASS = item("compass");
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item DIRT = item("dirt");
    public static final Item EMERALD = item("emerald");
    public static final Item FLINT_AND_STEEL = item("flint_and_steel");
    public static final Item GLASS = item("glass");
    public static final Item GLOW_ITEM_FRAME = item("glow_item_frame");
    public static final Item IRON_AXE = item("iron_axe");
    public static final Item IRON_HOE = item("iron_hoe");
    public static final Item IRON_PICKAXE = item("iron_pickaxe");
    public static final Item IRON_SHOVEL = item("iron_shovel");
    public static final Item ITEM_FRAME = item("item_frame");
    public static final Item LADDER = item("ladder");
    public static final Item LAVA_BUCKET = item("lava_bucket");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NOTE_BLOCK = item("note_block");
    public static final Item OAK_DOOR = item("oak_door");
    public static final Item OAK_LOG = item("oak_log");
    public static final Item PAINTING = item("painting");
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket");
    public static final Item WATER_BUCKET = item("water_bucket");
    public static final Item WOODEN_SHOVEL = item("wooden_shovel");

    private static Item item(String path) {
        return byId(Identifier.withDefaultNamespace(path));
    }

    /** The item for any id; a block id gives that block's item (the same instance each time). */
    public static synchronized Item byId(Identifier id) {
        if (id == null) id = Identifier.withDefaultNamespace("air");
        Item known = BY_ID.get(id);
        if (known != null) return known;
        String ns = id.getNamespace(), path = id.getPath();
        Item made;
        if (path.equals("air")) {
            made = new Item(id);
        } else if (NO_ITEM.contains(path) || path.startsWith("potted_") || path.endsWith("candle_cake")) {
            made = byId(Identifier.withDefaultNamespace("air"));
        } else if (BLOCK_TO_ITEM.containsKey(path) || wallItem(path) != null) {
            String p = BLOCK_TO_ITEM.containsKey(path) ? BLOCK_TO_ITEM.get(path) : wallItem(path);
            made = byId(Identifier.fromNamespaceAndPath(ns, p));
        } else if (path.endsWith("item_frame") || path.equals("painting")) {
            made = new HangingEntityItem(id);
        } else if (plain(path)) {
            made = new Item(id);
        } else {
            // Any other path becomes a new block item here, while Minecraft's item registry gives
            // air for an unregistered id.
            String blockPath = ITEM_TO_BLOCK.getOrDefault(path, path);
            String wall = wallBlock(path);
            made = new BlockItem(id, Blocks.byId(Identifier.fromNamespaceAndPath(ns, blockPath)),
                    wall == null ? null : Blocks.byId(Identifier.fromNamespaceAndPath(ns, wall)),
                    path.endsWith("_hanging_sign") ? Direction.UP : Direction.DOWN);
        }
        BY_ID.put(id, made);
        return made;
    }

    private static boolean plain(String path) {
        if (PLAIN.contains(path) || path.startsWith("music_disc_") || path.startsWith("disc_fragment")) return true;
        for (String e : PLAIN_ENDS) if (path.endsWith(e)) return true;
        return false;
    }

    /** The item id of a wall-mounted block id (oak_wall_sign -> oak_sign), or null. */
    private static String wallItem(String path) {
        if (path.endsWith("_wall_hanging_sign")) return path.replace("_wall_hanging_sign", "_hanging_sign");
        if (path.endsWith("_wall_sign")) return path.replace("_wall_sign", "_sign");
        if (path.endsWith("_wall_banner")) return path.replace("_wall_banner", "_banner");
        if (path.endsWith("_wall_head")) return path.replace("_wall_head", "_head");
        if (path.endsWith("_wall_skull")) return path.replace("_wall_skull", "_skull");
        if (path.endsWith("_coral_wall_fan")) return path.replace("_coral_wall_fan", "_coral_fan");
        return null;
    }

    /** The wall form of a standing block item id (torch -> wall_torch), or null. */
    private static String wallBlock(String path) {
        return switch (path) {
            case "torch" -> "wall_torch";
            case "soul_torch" -> "soul_wall_torch";
            case "redstone_torch" -> "redstone_wall_torch";
            case "copper_torch" -> "copper_wall_torch";
            default -> path.endsWith("_hanging_sign") ? path.replace("_hanging_sign", "_wall_hanging_sign")
                    : path.endsWith("_sign") ? path.replace("_sign", "_wall_sign")
                    : path.endsWith("_banner") ? path.replace("_banner", "_wall_banner")
                    : path.endsWith("_head") && !path.equals("piston_head") ? path.replace("_head", "_wall_head")
                    : path.endsWith("_skull") ? path.replace("_skull", "_wall_skull")
                    : path.endsWith("_coral_fan") ? path.replace("_coral_fan", "_coral_wall_fan")
                    : null;
        };
    }
}
