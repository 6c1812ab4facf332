// Stand-in for Minecraft's LevelSettings (net.minecraft.world.level): how a new world is set up.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings,
                            boolean allowCommands, WorldDataConfiguration dataConfiguration) {

    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }

    public Difficulty difficulty() { return difficultySettings.difficulty(); }

    public boolean hardcore() { return difficultySettings.hardcore(); }
}
