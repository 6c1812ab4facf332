// Stand-in for the player at the game (net.minecraft.client): the console that drives the headless game, one line at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.GameType;

public final class Console {
    private static final String EOF = "\0eof";
    private final Minecraft mc;

    private Console(Minecraft mc) { this.mc = mc; }

    /** Opens the title screen, then ticks 20 times a second and runs each line from the input, until quit. */
    public static void run(Minecraft mc, InputStream in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) { }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        Console c = new Console(mc);
        mc.gui.setScreen(new TitleScreen());
        mc.render();
        long next = System.nanoTime();
        while (mc.running) {
            String line = null;
            try { line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS); }
            catch (InterruptedException e) { break; }
            if (line == null) { c.step(); next = System.nanoTime() + 50_000_000L; continue; }
            if (line.equals(EOF)) break;
            try { c.line(line.strip()); }
            catch (RuntimeException e) { Minecraft.out("[error] " + e); e.printStackTrace(); }
        }
        mc.disconnect();
    }

    private void step() {
        mc.tick();
        mc.render();
    }

    private void line(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) { mc.chat(line); step(); return; }
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "world" -> world(a);
            case "key" -> { press(a[1], true); step(); press(a[1], false); }
            case "hold" -> press(a[1], true);
            case "release" -> press(a[1], false);
            case "use", "attack", "pick" -> { press(a[0], true); step(); press(a[0], false); }
            case "bind" -> bind(a[1], a[2]);
            case "scroll" -> { mc.mouseHandler.scroll(Double.parseDouble(a[1])); step(); }
            case "tp" -> tp(a);
            case "look" -> { need(); mc.player.setYRot(Float.parseFloat(a[1])); mc.player.setXRot(Float.parseFloat(a[2])); step(); }
            case "tick" -> { int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; for (int i = 0; i < n && mc.running; i++) step(); }
            case "await" -> await(a);
            case "wait" -> { for (int i = Integer.parseInt(a[1]); i > 0 && mc.running; i--) {   // n ticks at the game's own pace
                step(); try { Thread.sleep(50); } catch (InterruptedException e) { return; } } }
            case "esc" -> esc();
            case "click" -> click(a, rest);
            case "type" -> { Screen s = screen(); for (char ch : rest.toCharArray()) s.charTyped(ch, 0); step(); }
            case "modmenu" -> { mc.gui.setScreen(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0)
                    .getModConfigScreenFactory().create(mc.gui.screen())); step(); }
            case "screen" -> printScreen();
            case "hud" -> { say("hud" + (mc.gui.hud.isHidden() ? " (hidden)" : "")); mc.hudTexts.forEach(t -> say("  " + t)); }
            case "frame" -> printFrame();
            case "block" -> { need(); BlockPos p = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                say("block " + p.toShortString() + " " + mc.level.getBlockState(p)); }
            case "inv" -> inventory();
            case "shot" -> shot(rest);
            case "quit" -> mc.stop();
            default -> Minecraft.out("[error] unknown console line: " + line);
        }
    }

    private static void say(String s) { Minecraft.out("[screen] " + s); }

    private void need() { if (mc.player == null) throw new IllegalStateException("not in a world"); }

    private Screen screen() {
        if (mc.gui.screen() == null) throw new IllegalStateException("no screen is open");
        return mc.gui.screen();
    }

    private void world(String[] a) {
        switch (a.length > 1 ? a[1] : "") {
            case "new" -> {
                if (mc.level != null) { mc.disconnect(); step(); }   // the world is left first, as from the pause menu
                String name = a.length > 2 ? a[2] : "World";
                for (int n = 2; new File(mc.gameDirectory, "saves/" + name).exists(); n++) name = (a.length > 2 ? a[2] : "World") + "-" + n;
                mc.openWorld(name, GameType.CREATIVE, true);
            }
            case "leave" -> mc.disconnect();
            case "join" -> {
                if (!new File(mc.gameDirectory, "saves/" + a[2]).isDirectory()) throw new IllegalArgumentException("no world " + a[2]);
                mc.openWorld(a[2], GameType.CREATIVE, true);
            }
            default -> throw new IllegalArgumentException("world new [name] | world leave | world join <name>");
        }
        step();
    }

    /** A key mapping by its short name (the mod's keys, the game's keys), or a key by its own name. */
    private static KeyMapping mapping(String name) {
        String n = switch (name) {
            case "pick" -> "key.pickItem";
            case "next", "previous", "rotate", "move", "hide", "peek", "settings", "easy_place", "cancel_move",
                 "materials", "browse", "paste", "undo_paste", "share_photo" -> "key.obvanor-guide." + name;
            default -> name.startsWith("key.") ? name : "key." + name;
        };
        return KeyMapping.byName(n);
    }

    private void press(String name, boolean down) {
        KeyMapping km = mapping(name);
        InputConstants.Type type;
        int code;
        if (km != null) { type = km.keyType(); code = km.keyCode(); }
        else {
            int[] k = KeyMapping.parseKey(name);
            if (k == null) throw new IllegalArgumentException("no key " + name);
            type = InputConstants.Type.values()[k[0]];
            code = k[1];
        }
        Screen s = mc.gui.screen();
        if (s != null) {   // a screen takes the keys; the game's mappings do not see them
            if (down && type == InputConstants.Type.KEYBOARD) s.keyPressed(new KeyEvent(code, 0, 0));
            return;
        }
        KeyMapping.set(type, code, down);
        if (down) KeyMapping.click(type, code);
    }

    private void bind(String name, String key) {
        KeyMapping km = mapping(name);
        if (km == null || !km.setKey(key)) throw new IllegalArgumentException("cannot bind " + name + " to " + key);
        mc.options.save();
        say("bound " + km.getName() + " to " + km.saveString());
    }

    private void tp(String[] a) {
        need();
        mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
        if (a.length > 5) { mc.player.setYRot(Float.parseFloat(a[4])); mc.player.setXRot(Float.parseFloat(a[5])); }
        step();
    }

    private void await(String[] a) {
        boolean max = a.length > 2 && a[a.length - 1].matches("\\d+");
        String text = String.join(" ", Arrays.copyOfRange(a, 1, max ? a.length - 1 : a.length));
        int ticks = max ? Integer.parseInt(a[a.length - 1]) : 400;
        long from = Minecraft.printed;
        for (int i = 0; i < ticks && mc.running; i++) {
            step();
            long n = Minecraft.printed - from;
            var it = Minecraft.lastPrinted.descendingIterator();
            for (long k = 0; k < n && it.hasNext(); k++) if (it.next().contains(text)) return;
            if (i % 20 == 19) { try { Thread.sleep(50); } catch (InterruptedException e) { return; } }
        }
        Minecraft.out("[error] await timed out: " + text);
    }

    private void esc() {
        if (mc.gui.screen() != null) mc.gui.screen().keyPressed(new KeyEvent(256, 0, 0));
        else if (mc.level != null) mc.gui.setScreen(new PauseScreen(true));
        step();
    }

    private void click(String[] a, String label) {
        Screen s = screen();
        double x, y;
        if (a.length == 3 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+")) { x = Integer.parseInt(a[1]); y = Integer.parseInt(a[2]); }
        else {
            AbstractWidget w = null;
            for (GuiEventListener l : s.children())
                if (l instanceof AbstractWidget aw && aw.visible && aw.getMessage().getString().strip().equalsIgnoreCase(label)) { w = aw; break; }
            if (w == null) for (GuiEventListener l : s.children())
                if (l instanceof AbstractWidget aw && aw.visible && aw.getMessage().getString().toLowerCase(Locale.ROOT)
                        .contains(label.toLowerCase(Locale.ROOT))) { w = aw; break; }
            if (w == null) throw new IllegalArgumentException("no widget " + label + " on " + s.getClass().getSimpleName());
            x = w.getX() + w.getWidth() / 2.0; y = w.getY() + w.getHeight() / 2.0;
        }
        mc.mouseHandler.x = (int) x; mc.mouseHandler.y = (int) y;
        MouseButtonEvent e = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        s.mouseClicked(e, false);
        s.mouseReleased(e);
        step();
    }

    private void printScreen() {
        Screen s = mc.gui.screen();
        if (s == null) { say("no screen"); return; }
        say(s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        for (GuiEventListener l : s.children())
            if (l instanceof AbstractWidget w && w.visible)
                say("  widget " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\" at " + w.getX() + ","
                        + w.getY() + " " + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " (inactive)"));
        for (String t : mc.screenTexts) say("  text " + t);
    }

    private void printFrame() {
        Camera cam = mc.gameRenderer.mainCamera();
        var p = cam.position();
        say(String.format("camera %.2f %.2f %.2f yaw %.1f pitch %.1f, following %s", p.x, p.y, p.z, cam.yRot(), cam.xRot(),
                cam.entity() == null ? "nothing" : cam.entity().getClass().getSimpleName()));
        if (mc.lastFrame.byType.isEmpty()) say("  nothing submitted");
        mc.lastFrame.byType.forEach((type, sum) -> say("  " + type + ": " + sum));
    }

    private void inventory() {
        need();
        Inventory inv = mc.player.getInventory();
        say("inventory (slot " + inv.getSelectedSlot() + " selected, " + mc.gameMode.getPlayerMode().getName() + ")");
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (!inv.getItem(i).isEmpty()) say("  " + i + ": " + inv.getItem(i));
    }

    private void shot(String name) {
        File f = new File(name);
        if (!f.isAbsolute()) f = new File(new File(mc.gameDirectory, "screenshots"), name);
        try {
            f.getAbsoluteFile().getParentFile().mkdirs();
            ImageIO.write(mc.gameRenderer.mainRenderTarget().image, "png", f);
            say("saved " + f.getPath());
        } catch (Exception e) { Minecraft.out("[error] could not save " + f + ": " + e); }
    }

}
