// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): the server's copy of a level; it tracks changed cells for the clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        synchronized (changed) {
            changed.add(pos.immutable());
        }
    }

    /** The cells changed since the last call, for the clients to fetch. */
    public List<BlockPos> takeChangedBlocks() {
        synchronized (changed) {
            List<BlockPos> out = new ArrayList<>(changed);
            changed.clear();
            return out;
        }
    }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (var p : players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }
}
