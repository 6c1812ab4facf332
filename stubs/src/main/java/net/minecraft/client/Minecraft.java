// Stand-in for Minecraft's Minecraft (net.minecraft.client): the headless game's singleton, its state and its task queue.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final double REACH = 5.0;
    private static volatile Minecraft instance;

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
    private final DeltaTracker deltaTracker = ignoreFrozenGame -> partialTick;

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
        Entity cam = getCameraEntity();
        if (cam == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 from = cam.getEyePosition(partialTicks);
        Vec3 to = from.add(cam.getViewVector(partialTicks).scale(REACH));
        hitResult = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, cam));
    }
}
