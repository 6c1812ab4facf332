// Stand-in for Minecraft's GameType (net.minecraft.world.level): the game modes and the abilities each gives.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.world.entity.player.Abilities;

/**
 * Minecraft's GameType also has isSurvival and display names; only the members below are kept in
 * this stub.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int getId() { return ordinal(); }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public String getSerializedName() { return getName(); }

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }

    /** Sets the abilities this mode gives. */
    public void updatePlayerAbilities(Abilities a) {
        if (this == CREATIVE) {
            a.mayfly = true;
            a.instabuild = true;
            a.invulnerable = true;
        } else if (this == SPECTATOR) {
            a.mayfly = true;
            a.instabuild = false;
            a.invulnerable = true;
            a.flying = true;
        } else {
            a.mayfly = false;
            a.instabuild = false;
            a.invulnerable = false;
            a.flying = false;
        }
        a.mayBuild = !isBlockPlacingRestricted();
    }

    public static GameType byName(String name, GameType fallback) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        return fallback;
    }

    public static GameType byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }
}
