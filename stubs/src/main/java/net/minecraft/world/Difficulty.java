// Stand-in for Minecraft's Difficulty (net.minecraft.world): the world's difficulty levels.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() { return ordinal(); }

    public String getKey() { return name().toLowerCase(java.util.Locale.ROOT); }
}
