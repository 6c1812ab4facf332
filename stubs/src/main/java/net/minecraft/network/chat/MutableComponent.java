// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): literal or translated text with style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** The game's own strings this stand-in's screens and key mappings use (en_us), for when no lang file on the classpath has them. */
    private static final Map<String, String> GAME_STRINGS = Map.ofEntries(
            Map.entry("gui.advancements", "Advancements"), Map.entry("gui.done", "Done"),
            Map.entry("gui.cancel", "Cancel"), Map.entry("gui.continue", "Continue"),
            Map.entry("menu.game", "Game Menu"), Map.entry("menu.paused", "Game Paused"),
            Map.entry("menu.returnToGame", "Back to Game"), Map.entry("menu.options", "Options..."),
            Map.entry("menu.returnToMenu", "Save and Quit to Title"), Map.entry("menu.singleplayer", "Singleplayer"),
            Map.entry("menu.quit", "Quit Game"), Map.entry("chat.link.open", "Open in Browser"),
            Map.entry("chat.copy", "Copy to Clipboard"),
            Map.entry("chat.link.confirmTrusted", "Do you want to open this link or copy it to your clipboard?"),
            Map.entry("key.forward", "Walk Forwards"), Map.entry("key.left", "Strafe Left"),
            Map.entry("key.back", "Walk Backwards"), Map.entry("key.right", "Strafe Right"), Map.entry("key.jump", "Jump"),
            Map.entry("key.sneak", "Sneak"), Map.entry("key.sprint", "Sprint"), Map.entry("key.inventory", "Open/Close Inventory"),
            Map.entry("key.swapOffhand", "Swap Item With Offhand"), Map.entry("key.drop", "Drop Selected Item"),
            Map.entry("key.use", "Use Item/Place Block"), Map.entry("key.attack", "Attack/Destroy"),
            Map.entry("key.pickItem", "Pick Block"), Map.entry("key.chat", "Open Chat"), Map.entry("key.playerlist", "List Players"),
            Map.entry("key.command", "Open Command"), Map.entry("key.socialInteractions", "Social Interactions Screen"),
            Map.entry("key.screenshot", "Take Screenshot"), Map.entry("key.togglePerspective", "Toggle Perspective"),
            Map.entry("key.smoothCamera", "Toggle Cinematic Camera"), Map.entry("key.fullscreen", "Toggle Fullscreen"),
            Map.entry("key.spectatorOutlines", "Highlight Players (Spectators)"), Map.entry("key.toggleGui", "Toggle GUI"),
            Map.entry("key.advancements", "Advancements"), Map.entry("key.quickActions", "Quick Actions"),
            Map.entry("key.hotbar.1", "Hotbar Slot 1"), Map.entry("key.hotbar.2", "Hotbar Slot 2"),
            Map.entry("key.hotbar.3", "Hotbar Slot 3"), Map.entry("key.hotbar.4", "Hotbar Slot 4"),
            Map.entry("key.hotbar.5", "Hotbar Slot 5"), Map.entry("key.hotbar.6", "Hotbar Slot 6"),
            Map.entry("key.hotbar.7", "Hotbar Slot 7"), Map.entry("key.hotbar.8", "Hotbar Slot 8"),
            Map.entry("key.hotbar.9", "Hotbar Slot 9"), Map.entry("key.saveToolbarActivator", "Save Hotbar Activator"),
            Map.entry("key.loadToolbarActivator", "Load Hotbar Activator"));
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

    private final String text;   // literal text, or null for a translatable
    private final String key;    // translation key, or null for a literal
    private Integer color;
    /**
     * Color formats given to withStyle are only added to this set, beside the color field, so
     * withStyle(ChatFormatting.RED) does not replace a color set by withColor. In the game, a
     * color format sets the style's color.
     */
    private final Set<ChatFormatting> formats = new LinkedHashSet<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key) { this.text = text; this.key = key; }

    public MutableComponent append(Component other) { siblings.add(other); return this; }

    public MutableComponent withColor(int argb) { color = argb; return this; }

    public MutableComponent withStyle(ChatFormatting format) { formats.add(format); return this; }

    public MutableComponent withStyle(ChatFormatting... fs) { for (ChatFormatting f : fs) formats.add(f); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate(key));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key);
        c.color = color;
        c.formats.addAll(formats);
        // Siblings are copied one by one here. The game's copy puts the same sibling objects into
        // a new list.
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    /**
     * The game's toString gives a debug form of the contents, siblings and style, not the plain
     * text.
     */
    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && java.util.Objects.equals(color, m.color) && formats.equals(m.formats) && siblings.equals(m.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, color, formats, siblings); }

    /** The en_us text for a key: from assets/<ns>/lang/en_us.json for any namespace the key names, else the game's own, else the key. */
    private static String translate(String key) {
        // Text comes only from en_us.json files on the classpath, searched under each
        // dot-separated part of the key and then minecraft, and each namespace is cached once and
        // never reloaded. The game instead uses the selected language loaded from resource packs,
        // and reloads it.
        List<String> namespaces = new ArrayList<>(List.of(key.split("\\.")));
        namespaces.add("minecraft");
        for (String ns : namespaces) {
            if (ns.isEmpty()) continue;
            String v = LANG.computeIfAbsent(ns, MutableComponent::load).get(key);
            if (v != null) return v;
        }
        return GAME_STRINGS.getOrDefault(key, key);
    }

    private static Map<String, String> load(String ns) {
        Map<String, String> out = new HashMap<>();
        if (!ns.matches("[a-z0-9_.-]+")) return out;
        String path = "assets/" + ns + "/lang/en_us.json";
        List<ClassLoader> loaders = new ArrayList<>();
        loaders.add(MutableComponent.class.getClassLoader());
        ClassLoader ctx = Thread.currentThread().getContextClassLoader();
        if (ctx != null && ctx != loaders.get(0)) loaders.add(ctx);
        for (ClassLoader cl : loaders) {
            if (cl == null) continue;
            try {
                Enumeration<URL> urls = cl.getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                            if (e.getValue().isJsonPrimitive()) out.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                // an unreadable lang file leaves its keys untranslated
            }
        }
        return out;
    }
}
