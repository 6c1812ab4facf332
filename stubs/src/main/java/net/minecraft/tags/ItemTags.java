// Stand-in for Minecraft's ItemTags (net.minecraft.tags): item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> SHOVELS = tag("shovels");
    public static final TagKey<Item> HOES = tag("hoes");
    public static final TagKey<Item> LOGS = tag("logs");

    private static TagKey<Item> tag(String name) { return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)); }
}
