// Stand-in for Minecraft's IntegratedServer (net.minecraft.client.server): the single-player server inside the client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /** A server for the world saved in worldPath (run/saves/<name>). */
    public IntegratedServer(Path worldPath) { super(worldPath); }
}
