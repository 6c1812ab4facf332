// Stand-in for Minecraft's ServerboundPlayerInputPacket (net.minecraft.network.protocol.game): the keys the player holds.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

public record ServerboundPlayerInputPacket(Input input) implements Packet<Object> {
}
