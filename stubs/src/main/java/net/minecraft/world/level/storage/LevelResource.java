// Stand-in for Minecraft's LevelResource (net.minecraft.world.level.storage): a file or folder inside a world's save.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
