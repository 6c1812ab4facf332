/*
 * Keeps the sign-in token, display name and tier in static fields. They are filled lazily from
 * account.json in the mod's config folder the first time any accessor runs, and written back on
 * save or on a tier change. The loaded flag means the file is read at most once per run. save and
 * clear set that flag so a later accessor cannot replace fresh values with the file's older
 * contents. A missing or unreadable file leaves all three fields null, which isVip and token()
 * treat as signed out.
 */
package com.obvanor.guide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Your ObvaNor sign-in, kept on this computer in the mod's config folder.
 */
public final class Account {
    private Account() {}

    private static String token;
    private static String name;
    private static String tier;
    private static boolean loaded;

    static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("obvanor-guide");
    }

    private static Path file() { return dir().resolve("account.json"); }

    private static void load() {
        if (loaded) return;
        loaded = true;
        try {
            JsonObject o = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            token = o.has("token") ? o.get("token").getAsString() : null;
            name = o.has("name") ? o.get("name").getAsString() : null;
            tier = o.has("tier") ? o.get("tier").getAsString() : null;
        } catch (Exception e) {
            // Any read or parse failure, including a missing file or a non-object root, counts as
            // signed out.
            token = null; name = null; tier = null;
        }
    }

    public static String token() { load(); return token; }
    public static String name() { load(); return name; }

    /** True for a signed-in account on the vip or ultimate tier. */
    public static boolean isVip() {
        load();
        return token != null && ("vip".equals(tier) || "ultimate".equals(tier));
    }

    /** Update the cached tier; it is written to disk only while signed in. */
    public static void setTier(String newTier) {
        load();
        // A null tier is ignored, and an unchanged tier returns without rewriting the file.
        if (newTier == null || newTier.equals(tier)) return;
        tier = newTier;
        if (token != null) write();
    }

    public static void save(String newToken, String newName) {
        // The tier starts null, so isVip stays false until setTier supplies one.
        token = newToken; name = newName; tier = null; loaded = true;
        write();
    }

    private static void write() {
        try {
            Files.createDirectories(dir());
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("name", name);
            // A null tier is left out of the file, and load reads it back as null.
            if (tier != null) o.addProperty("tier", tier);
            Files.writeString(file(), o.toString());
        } catch (Exception ignored) {}
    }

    public static void clear() {
        token = null; name = null; tier = null; loaded = true;
        // Deletion errors are swallowed; the in-memory state is already cleared either way.
        try { Files.deleteIfExists(file()); } catch (Exception ignored) {}
    }
}
