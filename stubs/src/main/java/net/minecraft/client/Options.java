// Stand-in for Minecraft's Options (net.minecraft.client): the key mappings and option values, kept in options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT = category("movement");
    private static final KeyMapping.Category MISC = category("misc");
    private static final KeyMapping.Category MULTIPLAYER = category("multiplayer");
    private static final KeyMapping.Category GAMEPLAY = category("gameplay");
    private static final KeyMapping.Category INVENTORY = category("inventory");
    private static final KeyMapping.Category CREATIVE = category("creative");
    private static final KeyMapping.Category DEBUG = category("debug");

    private static final InputConstants.Type KEY = InputConstants.Type.KEYBOARD, MOUSE = InputConstants.Type.MOUSE;

    /** The Options in use; key mappings made later are added to its keyMappings. */
    private static Options current;

    public final KeyMapping keyUp = new KeyMapping("key.forward", KEY, 87, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", KEY, 65, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", KEY, 83, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", KEY, 68, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", KEY, 32, MOVEMENT);
    final KeyMapping keyShift = new KeyMapping("key.sneak", KEY, 340, MOVEMENT);
    final KeyMapping keySprint = new KeyMapping("key.sprint", KEY, 341, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KEY, 69, INVENTORY);
    final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", KEY, 70, INVENTORY);
    final KeyMapping keyDrop = new KeyMapping("key.drop", KEY, 81, INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", MOUSE, 2, GAMEPLAY);
    final KeyMapping keyChat = new KeyMapping("key.chat", KEY, 84, MULTIPLAYER);
    final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", KEY, 258, MULTIPLAYER);
    final KeyMapping keyCommand = new KeyMapping("key.command", KEY, 47, MULTIPLAYER);
    final KeyMapping keySocialInteractions = new KeyMapping("key.socialInteractions", KEY, 80, MULTIPLAYER);
    final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", KEY, 291, MISC);
    final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", KEY, 294, MISC);
    final KeyMapping keySmoothCamera = new KeyMapping("key.smoothCamera", KEY, -1, MISC);
    final KeyMapping keyFullscreen = new KeyMapping("key.fullscreen", KEY, 300, MISC);
    final KeyMapping keySpectatorOutlines = new KeyMapping("key.spectatorOutlines", KEY, -1, MISC);
    final KeyMapping keyToggleGui = new KeyMapping("key.toggleGui", KEY, 290, MISC);
    final KeyMapping keyAdvancements = new KeyMapping("key.advancements", KEY, 76, MISC);
    final KeyMapping keyQuickActions = new KeyMapping("key.quickActions", KEY, 71, MISC);
    final KeyMapping[] keyHotbarSlots = hotbar();
    final KeyMapping keySaveHotbarActivator = new KeyMapping("key.saveToolbarActivator", KEY, 67, CREATIVE);
    final KeyMapping keyLoadHotbarActivator = new KeyMapping("key.loadToolbarActivator", KEY, 88, CREATIVE);
    final KeyMapping[] keyDebug = {
        new KeyMapping("key.debug.overlay", KEY, 292, DEBUG),
        new KeyMapping("key.debug.modifier", KEY, 292, DEBUG),
        new KeyMapping("key.debug.crash", KEY, 67, DEBUG),
        new KeyMapping("key.debug.reloadChunk", KEY, 65, DEBUG),
        new KeyMapping("key.debug.showHitboxes", KEY, 66, DEBUG),
        new KeyMapping("key.debug.clearChat", KEY, 68, DEBUG),
        new KeyMapping("key.debug.showChunkBorders", KEY, 71, DEBUG),
        new KeyMapping("key.debug.advancedTooltips", KEY, 72, DEBUG),
        new KeyMapping("key.debug.focusPause", KEY, 80, DEBUG),
        new KeyMapping("key.debug.reloadResourcePacks", KEY, 84, DEBUG),
        new KeyMapping("key.debug.switchGameMode", KEY, 293, DEBUG),
    };

    /** All key mappings: the game's, then those registered later (mods), in order. */
    public KeyMapping[] keyMappings;

    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70, v -> v >= 30 && v <= 110);
    public boolean onboardAccessibility = true;

    private final File optionsFile;
    private final Map<String, String> savedKeys = new HashMap<>();   // key_<name> lines read from options.txt

    Options(File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
        synchronized (Options.class) {
            current = this;
            keyMappings = KeyMapping.all().toArray(new KeyMapping[0]);
        }
    }

    public OptionInstance<Integer> fov() { return fov; }

    /** Writes options.txt in the game directory. */
    public void save() {
        // Only onboardAccessibility, fov and the key_ lines are written, while the game's
        // options.txt holds every option it has; other lines already in an existing file are lost
        // on save.
        List<String> lines = new ArrayList<>();
        lines.add("onboardAccessibility:" + onboardAccessibility);
        lines.add("fov:" + (fov.get() - 70) / 40.0);
        for (KeyMapping k : keyMappings) {
            lines.add("key_" + k.getName() + ":" + k.saveString());
            savedKeys.put(k.getName(), k.saveString());
        }
        try {
            Files.createDirectories(optionsFile.getParentFile().toPath());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Minecraft.out("[error] Failed to save options: " + e);
        }
    }

    private void load() {
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int i = line.indexOf(':');
                if (i < 0) continue;
                String k = line.substring(0, i), v = line.substring(i + 1);
                try {
                    if (k.equals("onboardAccessibility")) onboardAccessibility = Boolean.parseBoolean(v);
                    else if (k.equals("fov")) fov.set((int) Math.round(Double.parseDouble(v) * 40 + 70));
                    else if (k.startsWith("key_")) savedKeys.put(k.substring(4), v);
                } catch (NumberFormatException e) {
                    Minecraft.out("[error] Skipping bad option: " + line);
                }
            }
        } catch (IOException e) {
            Minecraft.out("[error] Failed to load options: " + e);
        }
        for (KeyMapping km : KeyMapping.all()) applySaved(km);
    }

    private void applySaved(KeyMapping km) {
        String v = savedKeys.get(km.getName());
        if (v != null) km.setKey(v);
    }

    /** Called by each new KeyMapping: keeps the current options' keyMappings complete. */
    static void keyMappingAdded(KeyMapping km) {
        // The game fixes its keyMappings array when Options is built and leaves it to mod loaders
        // to extend it. Here, each KeyMapping made later is appended automatically and given its
        // saved key from options.txt. This happens only after an Options object exists; mappings
        // made before that are picked up by the constructor.
        synchronized (Options.class) {
            if (current == null) return;
            current.applySaved(km);
            current.keyMappings = KeyMapping.all().toArray(new KeyMapping[0]);
        }
    }

    private KeyMapping[] hotbar() {
        KeyMapping[] slots = new KeyMapping[9];
        for (int i = 0; i < 9; i++) slots[i] = new KeyMapping("key.hotbar." + (i + 1), KEY, 49 + i, INVENTORY);
        return slots;
    }

    private static KeyMapping.Category category(String name) {
        return KeyMapping.Category.register(Identifier.withDefaultNamespace(name));
    }
}
