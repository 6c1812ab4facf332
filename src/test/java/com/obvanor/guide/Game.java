package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the game the way a player does (the Fabric stand-in, mixins applied) and drives it through its console. */
final class Game {
    final Path dir;
    private final List<String> props = new ArrayList<>();

    Game(Path dir, String... props) {
        this.dir = dir;
        this.props.addAll(List.of(props));
    }

    /** A build file in the game directory, for -Dobvanor.api. */
    static String build(Path dir, String json) throws IOException {
        // Every call writes the same build.json, replacing the earlier one.
        Path f = dir.resolve("build.json");
        Files.writeString(f, json);
        return "-Dobvanor.api=" + f;
    }

    private Process launch(String... args) throws IOException {
        // The child runs on the same Java and classpath as the test, with its own game directory.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dobvanor.gamedir=" + dir));
        cmd.addAll(props);
        // The JVM options come before the main class; everything after it goes to the game.
        cmd.add("net.fabricmc.loader.impl.launch.Knot");
        cmd.addAll(List.of(args));
        // stderr is merged into stdout, so one stream holds all output and only that one needs
        // draining.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Runs the console lines (then quit) and returns what the game printed. */
    String play(String script) throws Exception {
        Process p = launch();
        // Closing stdin after the script ends the input; the appended quit stops the game.
        try (OutputStream in = p.getOutputStream()) {
            in.write((script.stripIndent() + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // Read to the end before waitFor, so a full output pipe cannot stall the game.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the game did not stop");
        return out;
    }

    /** Starts the game and keeps it running (args go to the game, e.g. "--username", "Bea"): see {@link Session}. */
    Session start(String... args) throws IOException {
        return new Session(launch(args));
    }

    /** A running game: the test sends console lines and awaits printed text; several can run at once. */
    static final class Session implements AutoCloseable {
        private final Process p;
        private final Writer in;
        /**
         * A StringBuffer, because the reader thread appends while the test thread searches.
         */
        private final StringBuffer out = new StringBuffer();
        private int at;   // the next await looks from here

        private Session(Process p) {
            this.p = p;
            in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
            Thread t = new Thread(() -> {
                try (BufferedReader r = p.inputReader(StandardCharsets.UTF_8)) {
                    for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
                } catch (IOException ignored) { }
            });
            // A daemon thread, so a reader left blocked does not keep the test JVM alive.
            t.setDaemon(true);
            t.start();
        }

        /** Sends console lines to the game. */
        Session send(String lines) throws IOException {
            in.write(lines.stripIndent() + "\n");
            in.flush();
            return this;
        }

        /** Waits (up to 60 s) until the text is printed after the last awaited one; returns the line it is on. */
        String await(String text) throws Exception {
            return until(null, text);
        }

        /** Like await, sending the line (e.g. "hud" or "screen") every half second until the text is printed. */
        String until(String line, String text) throws Exception {
            // Polls every 20 ms for up to 60 s. next starts at 0, so the line is sent on the first
            // pass.
            for (long end = System.currentTimeMillis() + 60_000, next = 0; System.currentTimeMillis() < end; Thread.sleep(20)) {
                int i = out.indexOf(text, at);
                if (i >= 0) {
                    // Moving past the match means the same text is not found twice, so successive
                    // awaits must match in order.
                    at = i + text.length();
                    int eol = out.indexOf("\n", at);
                    return out.substring(out.lastIndexOf("\n", i) + 1, eol < 0 ? out.length() : eol);
                }
                if (line != null && System.currentTimeMillis() > next) { send(line); next = System.currentTimeMillis() + 500; }
            }
            throw new AssertionError("expected \"" + text + "\" after position " + at + " in:\n" + out);
        }

        /** Everything printed so far. */
        String out() { return out.toString(); }

        /** Quits the game. */
        @Override public void close() throws Exception {
            // Write errors are ignored for a game that has already exited.
            try { send("quit"); in.close(); } catch (IOException ignored) { }
            // Killed if it has not stopped within 60 s.
            if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        }
    }

    /** Asserts each text was printed, in this order. */
    static void printed(String out, String... texts) {
        int at = 0;
        for (String t : texts) {
            int i = out.indexOf(t, at);
            assertTrue(i >= 0, "expected \"" + t + "\" after position " + at + " in:\n" + out);
            // The next search starts after this match, which enforces the order.
            at = i + t.length();
        }
    }
}
