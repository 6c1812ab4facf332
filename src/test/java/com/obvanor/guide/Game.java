package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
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
        Path f = dir.resolve("build.json");
        Files.writeString(f, json);
        return "-Dobvanor.api=" + f;
    }

    /** Runs the console lines (then quit) and returns what the game printed. */
    String play(String script) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dobvanor.gamedir=" + dir));
        cmd.addAll(props);
        cmd.add("net.fabricmc.loader.impl.launch.Knot");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write((script.stripIndent() + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "the game did not stop");
        return out;
    }

    /** Asserts each text was printed, in this order. */
    static void printed(String out, String... texts) {
        int at = 0;
        for (String t : texts) {
            int i = out.indexOf(t, at);
            assertTrue(i >= 0, "expected \"" + t + "\" after position " + at + " in:\n" + out);
            at = i + t.length();
        }
    }
}
