// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): the server's copy of a player, with its connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private Input lastClientInput = Input.EMPTY;
    private int abilitiesVersion;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel level() { return (ServerLevel) level; }

    /** Changes the game mode and the abilities it gives; false when already in it. */
    public boolean setGameMode(GameType type) {
        if (type == gameMode) return false;
        gameMode = type;
        type.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        return true;
    }

    /** The abilities changed: the client takes them over on its next tick. */
    @Override
    public void onUpdateAbilities() { abilitiesVersion++; }

    /** Counts the ability updates sent, so the client sees when one came. */
    public int getAbilitiesVersion() { return abilitiesVersion; }

    public void setLastClientInput(Input input) { lastClientInput = input == null ? Input.EMPTY : input; }

    @Override
    public boolean isShiftKeyDown() { return lastClientInput.shift(); }

    /** A message for this player's chat; the client shows it on its next tick. */
    public void sendSystemMessage(Component message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    /** The messages not yet shown. */
    public List<Component> takeMessages() {
        synchronized (messages) {
            List<Component> out = new ArrayList<>(messages);
            messages.clear();
            return out;
        }
    }
}
