// Stand-in for Minecraft's BlockTags (net.minecraft.tags): block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel");
    public static final TagKey<Block> MINEABLE_WITH_HOE = tag("mineable/hoe");
    public static final TagKey<Block> DIRT = tag("dirt");
    public static final TagKey<Block> SAND = tag("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld");
    public static final TagKey<Block> TERRACOTTA = tag("terracotta");
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> FLOWERS = tag("flowers");
    public static final TagKey<Block> LOGS = tag("logs");

    private static TagKey<Block> tag(String name) { return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)); }
}
