package com.obvanor.guide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.minecraft.client.Minecraft;

/** Tells the player, on join, when a newer mod is out, or when this one is too old to keep loading. */
public final class UpdateCheck {
    private UpdateCheck() {}

    /**
     * Static, so the check runs at most once per game run, not once per join.
     */
    private static boolean checked = false;

    /** Ask the site what version is current. Once per game run, never on the dev build, never blocks. */
    static void onJoin(String current) {
        if (checked || "dev".equals(current) || GorilloGuide.api().endsWith(".json")) return;
        // Set before the request goes out, so a failed, refused or still-pending check is never
        // sent again this run.
        checked = true;
        var http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        var req = HttpRequest.newBuilder(URI.create(GorilloGuide.api() + "/mod/version.json"))
                .timeout(Duration.ofSeconds(15))
                .header("User-Agent", "ObvaNor-Guide-Mod/" + current)
                .GET()
                .build();
        var mc = Minecraft.getInstance();
        // The reply is handled on the client thread. A network error or any non-200 status is
        // dropped without a word.
        http.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            if (err != null || res.statusCode() != 200) return;
            try {
                JsonObject o = JsonParser.parseString(res.body()).getAsJsonObject();
                // Missing fields never trigger a message: latest falls back to current (not newer)
                // and minimum to "0" (never too old).
                String latest = o.has("latest") ? o.get("latest").getAsString() : current;
                String minimum = o.has("minimum") ? o.get("minimum").getAsString() : "0";
                String url = o.has("url") ? o.get("url").getAsString().replaceFirst("^https?://(www\\.)?", "") : "mod-site.example/mod";
                if (older(current, minimum)) {
                    GorilloGuide.say("This version of the ObvaNor mod is too old to load guides. Update it at " + url + ".");
                } else if (older(current, latest) && !latest.equals(Settings.get().toldVersion)) {
                    GorilloGuide.say("A new version of the ObvaNor mod is out (" + latest + "). Get it at " + url + ".");
                    Settings.get().toldVersion = latest; // tell them once, not every join
                    Settings.save();
                }
            } catch (Exception ignored) {}
        }));
    }

    /** older("0.1.2", "0.1.10") -> true: 1.10 is later than 1.2. Plain numbers, no surprises. */
    static boolean older(String have, String want) {
        int[] x = parts(have), y = parts(want);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The shorter version is padded with zeros, so "1.2" and "1.2.0" compare equal and
            // neither is older.
            int p = i < x.length ? x[i] : 0, q = i < y.length ? y[i] : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    private static int[] parts(String text) {
        String core = text.replaceAll("[^0-9.].*$", ""); // "0.1.0+26.1.2" -> the loader suffix is no part of the number
        // Text that starts with no digit or dot gives no parts, which compares like all zeros.
        if (core.isEmpty()) return new int[0];
        String[] pieces = core.split("\\.");
        int[] out = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            // A piece that does not parse, such as the empty one in "1..2" or one beyond int
            // range, counts as 0.
            try { out[i] = Integer.parseInt(pieces[i]); } catch (Exception e) { out[i] = 0; }
        }
        return out;
    }
}
