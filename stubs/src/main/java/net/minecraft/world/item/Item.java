// Stand-in for Minecraft's Item (net.minecraft.world.item): an item kind, named by its id.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private static final String[] SINGLE = {"_sword", "_pickaxe", "_axe", "_shovel", "_hoe", "_helmet", "_chestplate",
            "_leggings", "_boots", "_bucket", "_boat", "_raft", "_minecart", "_horse_armor", "_stew", "_soup", "_bed",
            "_on_a_stick", "_spear"};
    private static final String[] SIXTEEN = {"_sign", "_banner", "_egg"};

    private final Identifier id;
    private final int maxStackSize;

    Item(Identifier id) {
        this.id = id;
        // The stack size is guessed from the id's path here, while in Minecraft it comes from the
        // item's properties.
        this.maxStackSize = stackSizeFor(id.getPath());
    }

    private static int stackSizeFor(String p) {
        if (p.equals("bucket") || p.equals("snowball") || p.equals("ender_pearl") || p.equals("honey_bottle")
                || p.equals("armor_stand") || p.equals("written_book") || p.equals("wind_charge")) return 16;
        for (String s : SIXTEEN) if (p.endsWith(s) && !p.endsWith("_spawn_egg")) return 16;
        if (p.startsWith("music_disc_") || p.endsWith("potion") || p.equals("potion") || p.equals("cake")) return 1;
        for (String s : SINGLE) if (p.endsWith(s)) return 1;
        return switch (p) {
            case "bow", "crossbow", "trident", "shield", "elytra", "flint_and_steel", "shears", "fishing_rod",
                 "saddle", "minecart", "totem_of_undying", "writable_book", "enchanted_book", "knowledge_book",
                 "spyglass", "brush", "mace", "bundle", "goat_horn", "wolf_armor", "debug_stick" -> 1;
            default -> 64;
        };
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** The item's shown name: its id's words, capitalised. */
    public Component getName() { return Component.literal(words(id.getPath())); }

    /**
     * Minecraft names an item with a translatable component, but this stub spells out a literal
     * name from the path.
     */
    static String words(String path) {
        StringBuilder b = new StringBuilder();
        for (String w : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return b.toString();
    }

    /** Uses the item on a clicked block; plain items do nothing there. */
    public InteractionResult useOn(BlockPlaceContext ctx) { return InteractionResult.PASS; }

    @Override
    public String toString() { return id.toString(); }
}
