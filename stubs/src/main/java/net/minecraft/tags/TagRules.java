// Stand-in helper for Minecraft's tag data (net.minecraft.tags): which ids each tag holds, by naming rules.
package net.minecraft.tags;

import java.util.Set;

/**
 * Decides tag membership from fixed lists and id patterns, unlike Minecraft, where tags are loaded
 * from data pack files, so an id's tags here can differ from the game's.
 */
final class TagRules {
    private TagRules() {}

    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
        "pale_oak", "bamboo", "crimson", "warped"};
    private static final Set<String> FLOWERS = Set.of("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
        "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
        "wither_rose", "torchflower", "open_eyeblossom", "closed_eyeblossom", "sunflower", "lilac", "rose_bush", "peony",
        "pitcher_plant", "pink_petals", "wildflowers", "flowering_azalea", "flowering_azalea_leaves", "mangrove_propagule",
        "cherry_leaves", "spore_blossom", "chorus_flower", "cactus_flower");
    private static final Set<String> DIRT = Set.of("dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt",
        "moss_block", "pale_moss_block", "mud", "muddy_mangrove_roots");
    private static final Set<String> SHOVEL = Set.of("dirt", "grass_block", "podzol", "mycelium", "coarse_dirt", "rooted_dirt",
        "sand", "red_sand", "suspicious_sand", "suspicious_gravel", "gravel", "clay", "farmland", "dirt_path", "snow",
        "snow_block", "powder_snow", "soul_sand", "soul_soil", "mud", "muddy_mangrove_roots");
    private static final Set<String> HOE = Set.of("hay_block", "sponge", "wet_sponge", "sculk", "sculk_vein",
        "sculk_catalyst", "sculk_sensor", "sculk_shrieker", "calibrated_sculk_sensor", "moss_block", "moss_carpet",
        "pale_moss_block", "pale_moss_carpet", "target", "shroomlight", "nether_wart_block", "warped_wart_block",
        "dried_kelp_block");
    private static final Set<String> AXE = Set.of("chest", "trapped_chest", "barrel", "crafting_table", "bookshelf",
        "chiseled_bookshelf", "lectern", "ladder", "note_block", "jukebox", "composter", "loom", "cartography_table",
        "fletching_table", "smithing_table", "beehive", "bee_nest", "campfire", "soul_campfire", "pumpkin", "carved_pumpkin",
        "jack_o_lantern", "melon", "cocoa", "vine", "glow_lichen", "daylight_detector", "creaking_heart",
        "brown_mushroom_block", "red_mushroom_block", "mushroom_stem");
    private static final String[] PICK_WORDS = {"stone", "cobble", "brick", "_ore", "deepslate", "terracotta", "concrete",
        "obsidian", "andesite", "diorite", "granite", "tuff", "calcite", "blackstone", "basalt", "netherrack", "nylium",
        "end_stone", "prismarine", "quartz", "purpur", "copper", "amethyst", "dripstone", "iron", "gold", "diamond",
        "emerald", "lapis", "redstone_block", "netherite", "coal_block", "ancient_debris", "magma_block", "ice", "anvil",
        "cauldron", "hopper", "rail", "furnace", "smoker", "dispenser", "dropper", "observer", "piston", "lantern", "chain",
        "grindstone", "brewing_stand", "bell", "enchanting_table", "ender_chest", "spawner", "respawn_anchor", "conduit",
        "bone_block", "packed_mud", "lightning_rod", "heavy_core", "crafter", "vault", "smooth_", "resin_brick", "sandstone"};
    private static final Set<String> NOT_PICK = Set.of("glowstone", "redstone_wire", "redstone_torch", "redstone_wall_torch",
        "redstone_lamp", "jack_o_lantern", "sea_lantern", "gold_ore_placeholder", "copper_torch", "copper_wall_torch",
        "sticky_piston_head");

    static boolean test(String tag, String id) {
        return switch (tag) {
            case "logs" -> log(id);
            case "leaves" -> id.endsWith("_leaves");
            case "flowers" -> FLOWERS.contains(id);
            case "dirt" -> DIRT.contains(id);
            case "sand" -> id.equals("sand") || id.equals("red_sand") || id.equals("suspicious_sand");
            case "base_stone_overworld" -> Set.of("stone", "granite", "diorite", "andesite", "tuff", "deepslate").contains(id);
            case "terracotta" -> id.equals("terracotta") || id.endsWith("_terracotta") && !id.endsWith("glazed_terracotta");
            case "shovels" -> id.endsWith("_shovel");
            case "hoes" -> id.endsWith("_hoe");
            case "mineable/shovel" -> SHOVEL.contains(id) || id.endsWith("_concrete_powder");
            case "mineable/hoe" -> HOE.contains(id) || id.endsWith("_leaves");
            case "mineable/axe" -> axe(id);
            case "mineable/pickaxe" -> pickaxe(id);
            default -> false;
        };
    }

    private static boolean log(String id) {
        if (id.equals("mushroom_stem")) return false;
        return id.endsWith("_log") || id.endsWith("_wood") || id.endsWith("_stem") || id.endsWith("_hyphae");
    }

    private static boolean axe(String id) {
        if (AXE.contains(id) || log(id) || id.endsWith("_planks") || id.endsWith("_banner") || id.startsWith("bamboo")) return true;
        if (id.endsWith("_leaves") || id.endsWith("_sapling") || id.endsWith("_nylium") || id.endsWith("_fungus")
            || id.endsWith("_roots") && !id.equals("mangrove_roots") || id.endsWith("_wart_block") || id.endsWith("_propagule"))
            return false;
        for (String w : WOODS) if (id.startsWith(w + "_")) return true;
        return false;
    }

    private static boolean pickaxe(String id) {
        if (NOT_PICK.contains(id) || SHOVEL.contains(id) || id.endsWith("_concrete_powder") || axe(id)) return false;
        for (String w : PICK_WORDS) if (id.contains(w)) return true;
        return false;
    }
}
