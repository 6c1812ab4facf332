// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): a server with its levels, its players and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public abstract class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Path worldPath;

    protected MinecraftServer() {
        this(Path.of("saves", "world"));
    }

    protected MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    /** Queues a task; the server runs it on its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far (tasks they queue wait for the next call). */
    public void runPendingTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            r.run();
        }
    }

    /** One server tick: queued tasks, then every level. */
    public void tickServer() {
        runPendingTasks();
        for (ServerLevel l : levels.values()) l.tickLevel();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList getPlayerList() { return playerList; }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.getId()).normalize(); }
}
