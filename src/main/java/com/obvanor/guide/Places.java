package com.obvanor.guide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A plan stored per place (singleplayer world or server), as a JSON file
 * under the account directory.
 */
public final class Places {
    private Places() {}

    /**
     * A place key: the world folder for singleplayer, the server IP for
     * multiplayer. Null when neither is known.
     */
    public static String worldKey() {
        Minecraft mc = Minecraft.getInstance();
        String key = null;
        if (mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null) {
            try {
                Path p = mc.getSingleplayerServer()
                    .getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize();
                // normalize() drops the trailing "." of the root path, so the file name is the
                // world folder itself.
                key = "sp-" + p.getFileName();
            } catch (Exception ignored) { key = null; }
        } else {
            ServerData s = mc.getCurrentServer();
            if (s != null && s.ip != null) key = "mp-" + s.ip;
        }
        return key == null ? null : key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static Path file(String key) {
        return Account.dir().resolve("places").resolve(key + ".json");
    }

    /** The plan stored for this place, or null. */
    public static JsonObject load(String key) {
        if (key == null) return null;
        try {
            // A missing file, bad JSON or a non-object all give null.
            return JsonParser.parseString(Files.readString(file(key)))
                .getAsJsonObject();
        } catch (Exception e) { return null; }
    }

    /** Store a plan for this place. */
    public static void save(String key, JsonObject build) {
        if (key == null) return;
        try {
            Files.createDirectories(file(key).getParent());
            // Failures are dropped, so nothing is stored and the caller is not told.
            Files.writeString(file(key), build.toString());
        } catch (Exception ignored) {}
    }

    /** Remove the plan stored for this place. */
    public static void delete(String key) {
        if (key == null) return;
        try { Files.deleteIfExists(file(key)); } catch (Exception ignored) {}
    }
}
