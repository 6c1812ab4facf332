// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): the server end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    /** Where the server last put the player, until the client confirms it; moves from the client are ignored meanwhile. */
    private Vec3 awaitingPositionFromClient;
    private int awaitingTeleport;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    /** Moves the player; the client follows and then confirms. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.setYHeadRot(yRot);
        player.setOldPosAndRot();
        awaitingPositionFromClient = new Vec3(x, y, z);
        awaitingTeleport++;
    }

    /** The number of the last teleport sent to the client. */
    public int getTeleportId() { return awaitingTeleport; }

    public void handleAcceptTeleportation(int id) {
        if (id == awaitingTeleport) awaitingPositionFromClient = null;
    }

    /** A packet from the client: a move or turn, or the keys held. */
    public void handle(Packet<?> packet) {
        if (packet instanceof ServerboundMovePlayerPacket m) {
            if (awaitingPositionFromClient != null) return;
            // The position is taken as sent. The game first checks the move for speed and
            // collisions and can send the player back.
            if (m.hasPos) player.setPos(m.x, m.y, m.z);
            if (m.hasRot) {
                player.setYRot(m.yRot);
                player.setXRot(m.xRot);
                player.setYHeadRot(m.yRot);
            }
            player.setOnGround(m.onGround);
            player.horizontalCollision = m.horizontalCollision;
        } else if (packet instanceof ServerboundPlayerInputPacket in) {
            player.setLastClientInput(in.input());
        }
    }

    public void handleSetCarriedItem(int slot) {
        if (Inventory.isHotbarSlot(slot)) player.getInventory().setSelectedSlot(slot);
    }

    public void handlePlayerAbilities(boolean flying) {
        player.getAbilities().flying = flying && player.getAbilities().mayfly;
    }

    /** Creative mode puts a stack straight into a slot (menu slot numbers). */
    public void handleSetCreativeModeSlot(int slot, ItemStack stack) {
        if (!player.hasInfiniteMaterials()) return;
        int i = InventoryMenu.inventoryIndex(slot);
        if (i >= 0) player.getInventory().setItem(i, stack.copy());
    }

    public void handleContainerClick(int containerId, int slot, int button, ContainerInput input) {
        if (containerId != player.inventoryMenu.containerId) return;
        player.inventoryMenu.clicked(slot, button, input, player.hasInfiniteMaterials());
    }

    /** The player used the item in hand on a block face: the block's own use, else the item's. */
    public void handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.level();
        BlockPos pos = hit.getBlockPos();
        if (player.isSpectator() || !canReach(pos)) return;
        ItemStack stack = player.getItemInHand(hand);
        if ((!player.isSecondaryUseActive() || stack.isEmpty()) && toggleOpen(level, pos)) return;
        if (!stack.isEmpty() && player.getAbilities().mayBuild) {
            stack.getItem().useOn(new BlockPlaceContext(player, hand, stack, hit));
        }
    }

    /** The player used the item in hand on an entity: an empty item frame takes one (one less in survival). */
    public void handleInteract(int id, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A frame that already holds an item is left alone here. In the game, using it turns the
        // item.
        if (!(player.level().getEntity(id) instanceof ItemFrame f) || !f.getItem().isEmpty() || stack.isEmpty()) return;
        f.setItem(stack);
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
    }

    /** The player broke a block; in survival its item goes to the inventory. */
    public void handleDestroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState s = level.getBlockState(pos);
        if (player.isSpectator() || !player.getAbilities().mayBuild || !canReach(pos) || s.isAir()) return;
        if (level.destroyBlock(pos, !player.hasInfiniteMaterials()) && !player.hasInfiniteMaterials()) {
            // The block's own item goes straight into the inventory. The game drops its loot-table
            // items into the world instead.
            Item item = s.getBlock().asItem();
            if (item != Items.AIR) player.getInventory().add(new ItemStack(item));
        }
    }

    private boolean canReach(BlockPos pos) {
        Vec3 eye = player.getEyePosition();
        AABB box = new AABB(pos);
        double dx = Math.max(Math.max(box.minX - eye.x, 0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0), eye.z - box.maxZ);
        double r = player.blockInteractionRange() + 1.0;
        return dx * dx + dy * dy + dz * dz < r * r;
    }

    /** Doors, trapdoors and gates (not iron ones) open or close when used (on either side: the client predicts it). */
    public static boolean toggleOpen(Level level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Whether a block opens by hand is decided by whether its id contains iron. The game asks
        // the block's set type instead.
        if (!(s.getBlock() instanceof DoorBlock || s.getBlock() instanceof TrapDoorBlock
                || s.getBlock() instanceof FenceGateBlock) || s.getBlock().getId().getPath().contains("iron")) return false;
        for (Property<?> p : s.getProperties()) {
            if (p instanceof BooleanProperty open && p.getName().equals("open")) {
                BlockState t = s.setValue(open, !s.getValue(open));
                level.setBlock(pos, t, 11);
                if (t.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                    for (BlockPos o : new BlockPos[]{pos.above(), pos.below()}) {
                        BlockState os = level.getBlockState(o);
                        if (os.getBlock() == s.getBlock() && os.hasProperty(open)) level.setBlock(o, os.setValue(open, t.getValue(open)), 11);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // ---- commands

    /** Runs one of the game's own commands for this player; the answer goes to their chat. */
    public void handleChatCommand(String command) {
        String[] a = command.trim().replaceFirst("^/", "").split("\\s+");
        if (a.length == 0 || a[0].isEmpty()) return;
        if (player.getPermissionLevel() < 2) {
            player.sendSystemMessage(Component.literal("Unknown or incomplete command, see below for error"));
            return;
        }
        try {
            // Only setblock, gamemode, tp/teleport and give are known, split on spaces. The game
            // parses through its command dispatcher, so selectors, targets and most of its syntax
            // are not understood here.
            switch (a[0]) {
                case "setblock" -> {
                    need(a, 5);
                    BlockPos pos = new BlockPos((int) Math.floor(coord(a[1], player.getX())),
                            (int) Math.floor(coord(a[2], player.getY())), (int) Math.floor(coord(a[3], player.getZ())));
                    BlockState st = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK,
                            String.join(" ", java.util.Arrays.copyOfRange(a, 4, a.length)), false).blockState();
                    boolean done = player.level().setBlock(pos, st, 3);
                    player.sendSystemMessage(Component.literal(done
                            ? "Changed the block at " + pos.toShortString() : "Could not set the block"));
                }
                case "gamemode" -> {
                    need(a, 2);
                    GameType t = GameType.byName(a[1], null);
                    if (t == null) throw new IllegalArgumentException("Unknown game mode: " + a[1]);
                    player.setGameMode(t);
                    player.sendSystemMessage(Component.literal("Set own game mode to "
                            + Character.toUpperCase(t.getName().charAt(0)) + t.getName().substring(1) + " Mode"));
                }
                case "tp", "teleport" -> {
                    need(a, 4);
                    double x = coord(a[1], player.getX()), y = coord(a[2], player.getY()), z = coord(a[3], player.getZ());
                    float yaw = a.length > 4 ? (float) coord(a[4], player.getYRot()) : player.getYRot();
                    float pitch = a.length > 5 ? (float) coord(a[5], player.getXRot()) : player.getXRot();
                    teleport(x, y, z, yaw, pitch);
                    player.sendSystemMessage(Component.literal(String.format("Teleported %s to %.6f, %.6f, %.6f",
                            player.getGameProfile().name(), x, y, z)));
                }
                case "give" -> {
                    need(a, 2);
                    String id = a.length > 2 && !a[1].matches("[0-9]+") && (a[1].equals("@s") || a[1].equals("@p")
                            || a[1].equalsIgnoreCase(player.getGameProfile().name())) ? a[2] : a[1];
                    int at = id.equals(a[1]) ? 2 : 3;
                    int n = a.length > at ? Integer.parseInt(a[at]) : 1;
                    if (n < 1) throw new IllegalArgumentException("Integer must not be less than 1, found " + n);
                    Item item = Items.byId(Identifier.parse(id));
                    if (item == Items.AIR) throw new IllegalArgumentException("Unknown item '" + id + "'");
                    ItemStack stack = new ItemStack(item, n);
                    player.getInventory().add(stack);
                    player.sendSystemMessage(Component.literal("Gave " + n + " [" + new ItemStack(item).getHoverName().getString()
                            + "] to " + player.getGameProfile().name()));
                }
                default -> player.sendSystemMessage(Component.literal("Unknown or incomplete command, see below for error"));
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal(e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    private static void need(String[] a, int n) {
        if (a.length < n) throw new IllegalArgumentException("Unknown or incomplete command, see below for error");
    }

    private static double coord(String s, double base) {
        // Only ~ relative values are read. The game also takes ^ local coordinates, which here
        // fail to parse as numbers and end in the catch's error message.
        if (s.startsWith("~")) return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }

}
