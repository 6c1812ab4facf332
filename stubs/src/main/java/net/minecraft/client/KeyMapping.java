// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a named action bound to a key, with its press state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every key mapping made, the game's and the mods', in the order they were made. */
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final Category category;
    private final InputConstants.Type defaultType;
    private final int defaultCode;
    private InputConstants.Type type;
    private int code;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.category = category;
        this.defaultType = this.type = type;
        this.defaultCode = this.code = keyCode;
        synchronized (ALL) {
            ALL.removeIf(k -> k.name.equals(name));   // a name is registered once; the newest wins
            ALL.add(this);
        }
        Options.keyMappingAdded(this);
    }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    /** The bound key as options.txt stores it, e.g. "key.keyboard.r" or "key.mouse.right". */
    public String saveString() { return keyName(type, code); }

    /**
     * The game builds this from a translatable key name. This stub returns a fixed English literal
     * such as "Right Arrow", "Left Button" or "Not Bound".
     */
    public Component getTranslatedKeyMessage() { return Component.literal(displayName(type, code)); }

    @Override
    public int compareTo(KeyMapping other) {
        if (category != other.category)
            return Integer.compare(Category.ORDER.indexOf(category), Category.ORDER.indexOf(other.category));
        // The game compares the translated names of mappings in the same category; this stub
        // compares the raw name strings.
        return name.compareTo(other.name);
    }

    @Override public String toString() { return name + "=" + saveString(); }

    // ── package helpers for the game's input handling and the Controls options ──

    Category category() { return category; }

    InputConstants.Type keyType() { return type; }

    int keyCode() { return code; }

    boolean same(KeyMapping other) { return type == other.type && code == other.code; }

    boolean isUnbound() { return code == -1; }

    boolean isDefault() { return type == defaultType && code == defaultCode; }

    void click() { clickCount++; }

    void release() { down = false; clickCount = 0; }

    void setKey(InputConstants.Type type, int code) { this.type = type; this.code = code; }

    void resetToDefault() { setKey(defaultType, defaultCode); }

    /** Binds to a key given by name: "key.keyboard.r", "r", "right", "f8", "key.mouse.left", "mouse.left"; false if unknown. */
    boolean setKey(String keyName) {
        int[] k = parseKey(keyName);
        if (k == null) return false;
        setKey(InputConstants.Type.values()[k[0]], k[1]);
        return true;
    }

    static List<KeyMapping> all() { synchronized (ALL) { return new ArrayList<>(ALL); } }

    static KeyMapping byName(String name) {
        for (KeyMapping k : all()) if (k.name.equals(name)) return k;
        return null;
    }

    /** A physical key went down or up: every mapping bound to it follows. */
    static void set(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping k : all()) if (k.type == type && k.code == code) k.setDown(down);
    }

    /** A physical key was pressed once: every mapping bound to it counts a click. */
    static void click(InputConstants.Type type, int code) {
        for (KeyMapping k : all()) if (k.type == type && k.code == code) k.click();
    }

    public static void releaseAll() { for (KeyMapping k : all()) k.release(); }

    // ── key names (GLFW key codes and mouse buttons) ──

    private static final Map<Integer, String[]> KEYS = new HashMap<>();   // code -> {name, display}
    private static final Map<String, Integer> BY_NAME = new HashMap<>();

    private static void key(int code, String name, String display) {
        KEYS.put(code, new String[]{name, display});
        BY_NAME.put(name, code);
    }

    static {
        key(32, "space", "Space");
        key(39, "apostrophe", "'");
        key(44, "comma", ",");
        key(45, "minus", "-");
        key(46, "period", ".");
        key(47, "slash", "/");
        for (int d = 0; d <= 9; d++) key(48 + d, String.valueOf(d), String.valueOf(d));
        key(59, "semicolon", ";");
        key(61, "equal", "=");
        for (char c = 'a'; c <= 'z'; c++) key(65 + c - 'a', String.valueOf(c), String.valueOf(c).toUpperCase(Locale.ROOT));
        key(91, "left.bracket", "[");
        key(92, "backslash", "\\");
        key(93, "right.bracket", "]");
        key(96, "grave.accent", "`");
        key(161, "world.1", "World 1");
        key(162, "world.2", "World 2");
        key(256, "escape", "Escape");
        key(257, "enter", "Enter");
        key(258, "tab", "Tab");
        key(259, "backspace", "Backspace");
        key(260, "insert", "Insert");
        key(261, "delete", "Delete");
        key(262, "right", "Right Arrow");
        key(263, "left", "Left Arrow");
        key(264, "down", "Down Arrow");
        key(265, "up", "Up Arrow");
        key(266, "page.up", "Page Up");
        key(267, "page.down", "Page Down");
        key(268, "home", "Home");
        key(269, "end", "End");
        key(280, "caps.lock", "Caps Lock");
        key(281, "scroll.lock", "Scroll Lock");
        key(282, "num.lock", "Num Lock");
        key(283, "print.screen", "Print Screen");
        key(284, "pause", "Pause");
        for (int f = 1; f <= 25; f++) key(289 + f, "f" + f, "F" + f);
        for (int d = 0; d <= 9; d++) key(320 + d, "keypad." + d, "Keypad " + d);
        key(330, "keypad.decimal", "Keypad Decimal");
        key(331, "keypad.divide", "Keypad /");
        key(332, "keypad.multiply", "Keypad *");
        key(333, "keypad.subtract", "Keypad -");
        key(334, "keypad.add", "Keypad +");
        key(335, "keypad.enter", "Keypad Enter");
        key(336, "keypad.equal", "Keypad =");
        key(340, "left.shift", "Left Shift");
        key(341, "left.control", "Left Control");
        key(342, "left.alt", "Left Alt");
        key(343, "left.win", "Left Win");
        key(344, "right.shift", "Right Shift");
        key(345, "right.control", "Right Control");
        key(346, "right.alt", "Right Alt");
        key(347, "right.win", "Right Win");
        key(348, "menu", "Menu");
    }

    private static final String[] MOUSE = {"left", "right", "middle"};

    static String keyName(InputConstants.Type type, int code) {
        if (code == -1) return type + ".unknown";
        if (type == InputConstants.Type.MOUSE)
            return "key.mouse." + (code < MOUSE.length ? MOUSE[code] : String.valueOf(code + 1));
        String[] k = type == InputConstants.Type.KEYBOARD ? KEYS.get(code) : null;
        return type + "." + (k != null ? k[0] : String.valueOf(code));
    }

    static String displayName(InputConstants.Type type, int code) {
        if (code == -1) return "Not Bound";
        if (type == InputConstants.Type.MOUSE)
            return code < MOUSE.length ? Character.toUpperCase(MOUSE[code].charAt(0)) + MOUSE[code].substring(1) + " Button"
                    : "Button " + (code + 1);
        String[] k = type == InputConstants.Type.KEYBOARD ? KEYS.get(code) : null;
        return k != null ? k[1] : keyName(type, code);
    }

    /** {type ordinal, code} for a key name, or null. */
    static int[] parseKey(String s) {
        s = s.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("key.")) s = s.substring(4);
        boolean mouse = s.startsWith("mouse.");
        if (s.startsWith("keyboard.")) s = s.substring(9);
        else if (mouse) s = s.substring(6);
        if (s.equals("unknown")) return new int[]{(mouse ? InputConstants.Type.MOUSE : InputConstants.Type.KEYBOARD).ordinal(), -1};
        if (mouse) {
            for (int i = 0; i < MOUSE.length; i++) if (MOUSE[i].equals(s)) return new int[]{InputConstants.Type.MOUSE.ordinal(), i};
            try { return new int[]{InputConstants.Type.MOUSE.ordinal(), Integer.parseInt(s) - 1}; }
            catch (NumberFormatException e) { return null; }
        }
        Integer code = BY_NAME.get(s.replace(' ', '.'));
        if (code == null) for (var e : KEYS.entrySet()) if (e.getValue()[1].equalsIgnoreCase(s)) code = e.getKey();
        if (code == null && s.matches("\\d+")) code = Integer.parseInt(s);
        return code == null ? null : new int[]{InputConstants.Type.KEYBOARD.ordinal(), code};
    }

    public record Category(Identifier id) {
        private static final List<Category> ORDER = new ArrayList<>();

        public static Category register(Identifier id) {
            Category c = new Category(id);
            synchronized (ORDER) {
                if (ORDER.contains(c)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                ORDER.add(c);
            }
            return c;
        }
    }
}
