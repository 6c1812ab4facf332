// Stand-in for Minecraft's Minecraft (net.minecraft.client): the headless game's singleton, its state and its task queue.
package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final double REACH = 5.0;
    private static volatile Minecraft instance;
    /** The lines printed so far (how many, and the last ones), for the console's await. */
    static long printed;
    static final java.util.ArrayDeque<String> lastPrinted = new java.util.ArrayDeque<>();

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options;
    public final Gui gui;
    public final Font font;
    public final GameRenderer gameRenderer;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final KeyboardHandler keyboardHandler;
    public final File gameDirectory;
    /** The player's name: the --username program argument (Main), else "Player". */
    public String username = "Player";

    // what the game has set up: null while no world is open
    Entity cameraEntity;
    IntegratedServer singleplayerServer;
    ClientPacketListener connection;
    ServerData currentServer;

    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** Fraction of the way from the last tick to the next, for this frame. */
    volatile float partialTick = 1.0f;
    /**
     * The ignoreFrozenGame argument is ignored, so every caller gets the current partialTick. The
     * game's tracker can answer differently, depending on the flag, while the game is frozen.
     */
    private final DeltaTracker deltaTracker = ignoreFrozenGame -> partialTick;

    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** Ticks before a held use key places again. */
    private int rightClickDelay;
    /** The client commands of the world joined (Fabric registers them on join). */
    CommandDispatcher<FabricClientCommandSource> commands;
    /** What the mod submitted for the world in the last frame, and the text the HUD and the screen drew. */
    FrameCollector lastFrame = new FrameCollector(null);
    java.util.List<String> hudTexts = java.util.List.of(), screenTexts = java.util.List.of();
    private String worldName;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    volatile boolean running = true;

    public Minecraft() {
        synchronized (Minecraft.class) { instance = this; }
        gameDirectory = new File(System.getProperty("obvanor.gamedir", "run"));
        options = new Options(gameDirectory);
        keyboardHandler = new KeyboardHandler();
        font = new Font();
        gui = new Gui(this);
        gameRenderer = new GameRenderer();
    }

    /**
     * The game's getInstance only returns the instance its startup made. This stub builds one on
     * first call if none exists, so calling it can construct the whole client.
     */
    public static Minecraft getInstance() {
        Minecraft mc = instance;
        if (mc != null) return mc;
        synchronized (Minecraft.class) {
            return instance != null ? instance : new Minecraft();
        }
    }

    /** Prints one console line ("[chat] ...", "[sound] ...", "[error] ..."). */
    public static void out(String line) {
        synchronized (System.out) {
            printed++;
            lastPrinted.addLast(line);
            if (lastPrinted.size() > 2000) lastPrinted.removeFirst();
            System.out.println(line);
            System.out.flush();
        }
    }

    /** Queues a task for the game thread; the game loop runs it on its next pass. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far (tasks they queue wait for the next pass). */
    void runTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) break;
            try {
                r.run();
            } catch (RuntimeException e) {
                out("[error] " + e);
                e.printStackTrace();
            }
        }
    }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public ServerData getCurrentServer() { return currentServer; }

    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    public ClientPacketListener getConnection() { return connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public TextureManager getTextureManager() { return textureManager; }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    public void stop() { running = false; }

    /** Recomputes hitResult: the block the camera entity looks at, within reach. */
    private void pick(float partialTicks) {
        // Unlike the game's pick, only blocks are hit, never entities, and the reach is a fixed
        // five blocks for every game mode.
        Entity cam = getCameraEntity();
        if (cam == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 from = cam.getEyePosition(partialTicks);
        Vec3 to = from.add(cam.getViewVector(partialTicks).scale(REACH));
        hitResult = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cam));
    }

    // ── the game loop (the stand-in's own: one tick, one frame) ──

    /** One game tick: input, the integrated server, the connection, the HUD and screen, the mod's tick, queued tasks. */
    void tick() {
        if (rightClickDelay > 0) rightClickDelay--;
        gui.tick();
        if (player != null && level != null) {
            if (gui.screen() == null) handleKeybinds();
            singleplayerServer.tickServer();
            connection.tick();
            level.tickLevel();
            for (Entity e : level.entitiesForRendering()) if (!(e instanceof LocalPlayer)) e.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        runTasks();
        if (WorldOpenFlows.pending != null) {
            WorldOpenFlows.Request r = WorldOpenFlows.pending;
            WorldOpenFlows.pending = null;
            openWorld(r.levelId(), r.settings().gameType(), r.settings().allowCommands());
        }
        if (PauseScreen.saveAndQuitRequested) {
            PauseScreen.saveAndQuitRequested = false;
            disconnect();
        }
    }

    /** The game's key handling in a world: movement, and the use, attack and pick-block clicks. */
    private void handleKeybinds() {
        double speed = player.getAbilities().flying ? 0.5 : 0.2165;
        double fw = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        double st = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        double up = (options.keyJump.isDown() ? 1 : 0) - (options.keyShift.isDown() ? 1 : 0);
        // The game feeds these keys into the player's input and physics. Here the position is
        // moved straight by speed for each tick the keys are held, with no collision, gravity or
        // acceleration.
        if (fw != 0 || st != 0 || up != 0) {
            double yaw = Math.toRadians(player.getYRot());
            double dx = -Math.sin(yaw) * fw + Math.cos(yaw) * st, dz = Math.cos(yaw) * fw + Math.sin(yaw) * st;
            player.setPos(player.getX() + dx * speed, player.getY() + up * speed, player.getZ() + dz * speed);
        }
        while (options.keyInventory.consumeClick()) out("[screen] the inventory is not part of the game stand-in");
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyPickItem.consumeClick()) pickBlock();
        if (options.keyUse.isDown() && rightClickDelay == 0) startUseItem();
    }

    /** Left click: breaks the block at the crosshair. */
    private void startAttack() {
        pick(1f);
        if (hitResult instanceof BlockHitResult bh && hitResult.getType() == HitResult.Type.BLOCK)
            gameMode.startDestroyBlock(bh.getBlockPos(), bh.getDirection());
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** Right click: uses the held item on the frame or the block at the crosshair. */
    private void startUseItem() {
        rightClickDelay = 4;
        pick(1f);
        if (!(hitResult instanceof BlockHitResult bh) || hitResult.getType() != HitResult.Type.BLOCK) return;
        // a frame hung at the crosshair takes the click before the block behind it
        for (ItemFrame f : level.getEntitiesOfClass(ItemFrame.class, new AABB(bh.getBlockPos().relative(bh.getDirection())),
                f -> f.getBoundingBox().inflate(1e-3).contains(bh.getLocation()))) {
            gameMode.interact(player, f, InteractionHand.MAIN_HAND);
            player.swing(InteractionHand.MAIN_HAND);
            return;
        }
        InteractionResult r = gameMode.useItemOn(player, InteractionHand.MAIN_HAND, bh);
        if (r instanceof InteractionResult.Success) player.swing(InteractionHand.MAIN_HAND);
    }

    /** Middle click: the block at the crosshair to the hand (creative). */
    private void pickBlock() {
        pick(1f);
        if (!(hitResult instanceof BlockHitResult bh) || hitResult.getType() != HitResult.Type.BLOCK) return;
        ItemStack stack = new ItemStack(level.getBlockState(bh.getBlockPos()).getBlock().asItem());
        if (stack.isEmpty() || !player.getAbilities().instabuild) return;
        player.getInventory().addAndPickItem(stack);
        gameMode.handleCreativeModeItemAdd(player.getInventory().getSelectedItem(),
                36 + player.getInventory().getSelectedSlot());
    }

    /** One frame: the camera, the crosshair, the world-render hook, the HUD and the open screen, into the frame image. */
    void render() {
        // No world geometry is drawn: the image is only a flat background, sky-coloured in a world
        // and dark otherwise, with the HUD and screen text on top. The mod's world submits are
        // counted in a FrameCollector rather than rendered.
        BufferedImage img = new BufferedImage(gui.guiWidth(), gui.guiHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D bg = img.createGraphics();
        bg.setColor(new java.awt.Color(level != null ? 0xFF7BA4FF : 0xFF2B2118, true));
        bg.fillRect(0, 0, img.getWidth(), img.getHeight());
        bg.dispose();
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(img, font);
        if (level != null && player != null) {
            Camera cam = gameRenderer.mainCamera();
            cam.setup(getCameraEntity(), partialTick);
            pick(partialTick);
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.initialized = true;
            state.cameraRenderState.pos = cam.position();
            state.cameraRenderState.orientation.set(cam.rotation());
            FrameCollector frame = new FrameCollector(cam.position());
            PoseStack pose = new PoseStack();
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
                @Override public PoseStack poseStack() { return pose; }
                @Override public SubmitNodeCollector submitNodeCollector() { return frame; }
                @Override public LevelRenderState levelState() { return state; }
            });
            lastFrame = frame;
            for (HudElement e : HudElementRegistry.elements()) e.extractRenderState(hud, deltaTracker);
            if (!gui.hud.isHidden()) gui.hud.extractRenderState(hud);
        }
        hudTexts = java.util.List.copyOf(hud.texts());
        Screen screen = gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(img, font);
            screen.extractRenderStateWithTooltipAndSubtitles(g, mouseHandler.x, mouseHandler.y, partialTick);
            screenTexts = java.util.List.copyOf(g.texts());
        } else screenTexts = java.util.List.of();
        gameRenderer.mainRenderTarget().image = img;
    }

    // ── worlds: saves/<name>/level.json holds the changed blocks, the player and the game mode ──

    /** Creates (or enters) a superflat world with the integrated server, and joins it. */
    void openWorld(String name, GameType mode, boolean cheats) {
        if (level != null) disconnect();
        worldName = name;
        Path dir = gameDirectory.toPath().resolve("saves").resolve(name);
        singleplayerServer = new IntegratedServer(dir);
        ServerLevel sl = singleplayerServer.overworld();
        level = new ClientLevel(sl.dimension());
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(username.getBytes()), username);
        JsonObject saved = null;
        try { saved = JsonParser.parseString(Files.readString(dir.resolve("level.json"))).getAsJsonObject(); }
        catch (Exception ignored) { }
        if (saved != null) {
            for (var e : saved.getAsJsonObject("blocks").entrySet()) {
                String[] p = e.getKey().split(",");
                BlockPos pos = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                try {
                    var st = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, e.getValue().getAsString(), false).blockState();
                    sl.setBlock(pos, st, 0);
                    level.setBlock(pos, st, 0);
                } catch (CommandSyntaxException ex) { out("[error] bad saved block " + e.getValue()); }
            }
            mode = GameType.byName(saved.get("mode").getAsString(), mode);
        }
        sl.takeChangedBlocks();
        connection = new ClientPacketListener(singleplayerServer, level, profile);
        ServerPlayer sp = singleplayerServer.getPlayerList().getPlayer(profile.id());
        sp.setGameMode(mode);
        JsonArray at = saved != null ? saved.getAsJsonArray("player") : null;
        if (at != null) sp.connection.teleport(at.get(0).getAsDouble(), at.get(1).getAsDouble(), at.get(2).getAsDouble(),
                at.get(3).getAsFloat(), at.get(4).getAsFloat());
        else sp.connection.teleport(0.5, -60, 0.5, 0, 0);
        player = new LocalPlayer(level, connection, profile);
        gameMode = new MultiPlayerGameMode(this, connection);
        gameMode.setLocalMode(mode);
        connection.tick();
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, null);
        gui.setScreen(null);
        out("[screen] joined world " + name + " (" + mode.getName() + (cheats ? ", cheats on" : "") + ")");
    }

    /** Saves the world and returns to the title screen. */
    void disconnect() {
        if (level == null) return;
        singleplayerServer.tickServer();
        ServerLevel sl = singleplayerServer.overworld();
        ServerPlayer sp = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        JsonObject save = new JsonObject(), blocks = new JsonObject();
        sl.forEachSetBlock((p, st) -> blocks.addProperty(p.getX() + "," + p.getY() + "," + p.getZ(), st.toString()));
        save.add("blocks", blocks);
        save.addProperty("mode", sp.gameMode().getName());
        JsonArray at = new JsonArray();
        for (double d : new double[]{player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()}) at.add(d);
        save.add("player", at);
        try {
            Path dir = singleplayerServer.getWorldPath(LevelResource.ROOT);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("level.json"), save.toString());
        } catch (Exception e) { out("[error] could not save the world: " + e); }
        level = null; player = null; gameMode = null; connection = null; singleplayerServer = null;
        cameraEntity = null; hitResult = null; commands = null;
        out("[screen] left world " + worldName);
        gui.setScreen(null);
    }

    /** A chat line: the client commands first, then the game's own commands on the server, else chat. */
    void chat(String text) {
        if (player == null) { out("[error] not in a world"); return; }
        if (!text.startsWith("/")) { player.sendSystemMessage(Component.literal("<" + username + "> " + text)); return; }
        String cmd = text.substring(1);
        try {
            commands.execute(cmd, new FabricClientCommandSource() {});
        } catch (CommandSyntaxException e) {
            if (e.getCursor() <= 0) connection.sendCommand(cmd);
            else player.sendSystemMessage(Component.literal(e.getMessage() + "\n" + e.getContext()));
        } catch (RuntimeException e) {
            out("[error] " + e);
        }
    }
}
