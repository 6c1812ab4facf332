package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 26: the mod's own smoke test makes a world, runs its default flow on its own and stops the game. */
class SelfTestRunTest {
    @TempDir Path dir;

    @Test
    void defaultFlowRunsToItsEnd() throws Exception {
        String build = Path.of("stubs/site/builds/small-spruce-house.json").toAbsolutePath().toString();
        // the game ticks in real time while the self-test drives it, until it stops the game
        String out = new Game(dir, "-Dobvanor.selftest=" + build, "-Dobvanor.api=" + build).play("wait 4000");
        Game.printed(out, "[GBSELFTEST] loaded: 35 steps", "after building 40 steps the guide is on step 35 (1/1 done)",
            "rejoined: restored on step 35 (was 35)", "[GBSELFTEST] DONE");
        assertFalse(out.contains("FAILED"), out);
        // The screenshot shows the flow got as far as the built stage.
        assertTrue(Files.exists(dir.resolve("screenshots/gbtest-2-built.png")));
    }
}
