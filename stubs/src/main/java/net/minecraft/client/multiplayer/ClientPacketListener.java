// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client end of the connection to the (integrated) server.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's listener, which exchanges packets over a network connection, this stub
 * reaches the integrated server's objects directly: sends become tasks queued with server.execute,
 * and each tick it polls the server level and player for changed blocks, entities, teleports,
 * abilities, game mode, inventory and messages and copies them to the client side.
 */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final ClientLevel level;
    private final GameProfile profile;
    private final Map<Integer, Entity> copies = new HashMap<>();
    private final ItemStack[] seenSlots = new ItemStack[Inventory.INVENTORY_SIZE];
    private int seenAbilities = -1, seenTeleport;
    private double[] sentPos;
    private int sentSlot = -1;
    private boolean sentFlying;

    /** Joins the server as this profile: the server gets a player for it (made and placed if new). */
    public ClientPacketListener(MinecraftServer server, ClientLevel level, GameProfile profile) {
        this.server = server;
        this.level = level;
        this.profile = profile;
        java.util.Arrays.fill(seenSlots, ItemStack.EMPTY);
        ServerPlayer sp = server.getPlayerList().getPlayer(profile.id());
        if (sp == null) {
            ServerLevel sl = server.getLevel(level.dimension());
            server.getPlayerList().placeNewPlayer(new ServerPlayer(server, sl != null ? sl : server.overworld(), profile));
        } else {
            seenTeleport = sp.connection.getTeleportId();
        }
    }

    public ClientLevel getLevel() { return level; }

    private ServerPlayer serverPlayer() { return server.getPlayerList().getPlayer(profile.id()); }

    /** Sends a packet: the server handles it on its next tick. */
    public void send(Packet<?> packet) {
        sendToServer(c -> c.handle(packet));
    }

    /** Sends a command line (without the slash) for the server to run. */
    public void sendCommand(String command) {
        sendToServer(c -> c.handleChatCommand(command));
    }

    /** Queues an action on this player's server connection, run on the server's next tick. */
    public void sendToServer(Consumer<ServerGamePacketListenerImpl> action) {
        server.execute(() -> {
            ServerPlayer sp = serverPlayer();
            if (sp != null) action.accept(sp.connection);
        });
    }

    /** One client tick of the connection: takes what the server changed, then sends the player's own state. */
    public void tick() {
        LocalPlayer me = localPlayer();
        ServerPlayer sp = serverPlayer();
        ServerLevel sl = server.getLevel(level.dimension());
        if (sl != null) {
            for (BlockPos p : sl.takeChangedBlocks()) level.setServerVerifiedBlockState(p, sl.getBlockState(p), 19);
            syncEntities(sl);
        }
        if (sp == null || me == null) return;
        if (sp.connection.getTeleportId() != seenTeleport) {
            seenTeleport = sp.connection.getTeleportId();
            me.setPos(sp.getX(), sp.getY(), sp.getZ());
            me.setYRot(sp.getYRot());
            me.setXRot(sp.getXRot());
            me.setOldPosAndRot();
            int id = seenTeleport;
            sendToServer(c -> c.handleAcceptTeleportation(id));
            sentPos = null;
        }
        if (sp.getAbilitiesVersion() != seenAbilities) {
            seenAbilities = sp.getAbilitiesVersion();
            me.getAbilities().copyFrom(sp.getAbilities());
            sentFlying = me.getAbilities().flying;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.gameMode != null && mc.player == me && mc.gameMode.getPlayerMode() != sp.gameMode()) {
            mc.gameMode.setLocalMode(sp.gameMode());
        } else if (me.gameMode() != sp.gameMode()) {
            me.setLocalGameMode(sp.gameMode());
        }
        Inventory sInv = sp.getInventory(), cInv = me.getInventory();
        for (int i = 0; i < seenSlots.length; i++) {
            ItemStack now = sInv.getItem(i);
            if (!ItemStack.matches(now, seenSlots[i])) {
                seenSlots[i] = now.copy();
                cInv.setItem(i, now.copy());
            }
        }
        for (Component m : sp.takeMessages()) me.sendSystemMessage(m);
        sendCarriedItem(cInv);
        if (me.getAbilities().flying != sentFlying) {
            boolean f = sentFlying = me.getAbilities().flying;
            sendToServer(c -> c.handlePlayerAbilities(f));
        }
        double[] pos = {me.getX(), me.getY(), me.getZ(), me.getYRot(), me.getXRot()};
        if (sentPos == null || !java.util.Arrays.equals(pos, sentPos)) {
            sentPos = pos;
            // A move is sent here only when position or rotation differs from the last one sent,
            // whereas Minecraft's LocalPlayer also resends its position periodically while
            // standing still.
            send(new ServerboundMovePlayerPacket.PosRot(pos[0], pos[1], pos[2], (float) pos[3], (float) pos[4],
                    me.onGround(), me.horizontalCollision));
        }
    }

    /** Tells the server which hotbar slot is selected, when that changed (before a use, and each tick). */
    void sendCarriedItem(Inventory inv) {
        if (inv.getSelectedSlot() == sentSlot) return;
        int slot = sentSlot = inv.getSelectedSlot();
        sendToServer(c -> c.handleSetCarriedItem(slot));
    }

    private LocalPlayer localPlayer() {
        for (Player p : level.players()) if (p instanceof LocalPlayer lp && p.getUUID().equals(profile.id())) return lp;
        return null;
    }

    /** The server's entities (players aside) are mirrored into the client level. */
    private void syncEntities(ServerLevel sl) {
        Map<Integer, Entity> alive = new HashMap<>();
        // Players are skipped, so other players on the server never show up in this client level,
        // unlike Minecraft, where they are added like other entities.
        for (Entity e : sl.entitiesForRendering()) if (!(e instanceof Player)) alive.put(e.getId(), e);
        for (Iterator<Map.Entry<Integer, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> c = it.next();
            Entity src = alive.get(c.getKey());
            if (src == null) {
                c.getValue().discard();
                it.remove();
            } else {
                c.getValue().syncFrom(src);
            }
        }
        for (Entity e : alive.values()) {
            if (copies.containsKey(e.getId())) continue;
            Entity copy = e.copyInto(level);
            if (copy != null && level.addFreshEntity(copy)) copies.put(e.getId(), copy);
        }
    }
}
