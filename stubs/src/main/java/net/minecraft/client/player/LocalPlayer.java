// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player at this client, with its keys and connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public ClientInput input = new ClientInput();
    private SwingAnimation swingAnimation = SwingAnimation.DEFAULT;

    /** The player at this client, put into its level. */
    public LocalPlayer(ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.connection = connection;
        level.addFreshEntity(this);
    }

    @Override
    public ClientLevel level() { return (ClientLevel) level; }

    /** The game mode the client's game-mode handler has for this player. */
    @Override
    public GameType gameMode() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player == this && mc.gameMode != null ? mc.gameMode.getPlayerMode() : gameMode;
    }

    /** Sets the game mode this client knows for the player. */
    public void setLocalGameMode(GameType type) {
        gameMode = type;
    }

    @Override
    public boolean isShiftKeyDown() { return input.keyPresses.shift(); }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean sendToSwingingEntity) {
        swingAnimation = animation == null ? SwingAnimation.DEFAULT : animation;
        swing(hand);
    }

    /** A message for the player: shown in the chat. */
    public void sendSystemMessage(Component message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.gui != null) mc.gui.hud.getChat().addMessage(message);
        else Minecraft.out("[chat] " + message.getString());
    }
}
