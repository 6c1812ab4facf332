// Stand-in for Minecraft's MultiPlayerGameMode (net.minecraft.client.multiplayer): the client's side of using, breaking and inventory clicks.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public GameType getPlayerMode() { return localPlayerMode; }

    /** The server changed the player's game mode: the client takes it and the abilities it gives. */
    public void setLocalMode(GameType type) {
        localPlayerMode = type;
        if (minecraft.player != null) {
            minecraft.player.setLocalGameMode(type);
            type.updatePlayerAbilities(minecraft.player.getAbilities());
        }
    }

    /** Right click on a block face: the block's own use, else the held item's; predicted here, then done by the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.CONSUME;
        connection.sendCarriedItem(player.getInventory());
        InteractionResult result = InteractionResult.PASS;
        Level level = player.level();
        ItemStack stack = player.getItemInHand(hand);
        if ((!player.isSecondaryUseActive() || stack.isEmpty()) && ServerGamePacketListenerImpl.toggleOpen(level, hit.getBlockPos())) {
            result = InteractionResult.SUCCESS;
        } else if (!stack.isEmpty() && !localPlayerMode.isBlockPlacingRestricted()) {
            result = stack.getItem().useOn(new BlockPlaceContext(player, hand, stack, hit));
        }
        sendPosition(player);
        connection.sendToServer(c -> c.handleUseItemOn(hand, hit));
        return result;
    }

    /** Right click on an entity: done by the server. */
    public void interact(Player player, Entity entity, InteractionHand hand) {
        connection.sendCarriedItem(player.getInventory());
        int id = entity.getId();
        connection.sendToServer(c -> c.handleInteract(id, hand));
    }

    /** Left click on a block: it breaks at once here and on the server. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (localPlayerMode.isBlockPlacingRestricted()) return false;
        return destroyBlock(pos);
    }

    public boolean destroyBlock(BlockPos pos) {
        Level level = minecraft.level;
        if (level == null || level.getBlockState(pos).isAir()) return false;
        boolean done = level.destroyBlock(pos, false);
        if (minecraft.player != null) sendPosition(minecraft.player);
        connection.sendToServer(c -> c.handleDestroyBlock(pos));
        return done;
    }

    /** Creative mode: puts the stack in a slot (menu slot numbers) on the server. */
    public void handleCreativeModeItemAdd(ItemStack clicked, int slot) {
        if (localPlayerMode != GameType.CREATIVE) return;
        ItemStack copy = clicked.copy();
        connection.sendToServer(c -> c.handleSetCreativeModeSlot(slot, copy));
    }

    /** A click on an inventory slot: applied here and sent to the server. */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        InventoryMenu menu = player.inventoryMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slot, button, input, player.hasInfiniteMaterials());
        connection.sendToServer(c -> c.handleContainerClick(containerId, slot, button, input));
    }

    /** The server acts from where the player is and looks now. */
    private void sendPosition(Player player) {
        connection.send(new ServerboundMovePlayerPacket.PosRot(player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), player.onGround(), player.horizontalCollision));
    }
}
