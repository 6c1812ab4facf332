package com.obvanor.guide;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Co-op building: a friend can see and build the same guide as you.
 *
 * You get a 6-character code, your friend types it, and from then on your
 * placement and your step are kept matching.
 */
public final class Coop {
    private Coop() {}

    // Letters and numbers that are hard to mix up when read out loud.
    private static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private static RtSocket sock;
    private static String code;            // null when not in a co-op
    private static JsonObject lastShared;  // dedupes so we only send changes
    /**
     * Cleared by every shareState call, whether or not anything is sent.
     */
    private static boolean manual;         // next change came from a click or key
    private static int people = 1;
    private static boolean hosting;        // this side started the session

    public static boolean active() { return sock != null; }
    public static String code() { return code; }
    public static int people() { return people; }

    private static String me() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null ? mc.player.getGameProfile().name() : "builder";
    }

    /** Start a session for the guide you are following and hand out a code. */
    public static void host() {
        if (GorilloGuide.guide == null) {
            GorilloGuide.say("Pick a build first (the ObvaNor button on the pause menu, then Browser), then start co-op.");
            return;
        }
        // Drops any earlier session first, so only one socket is ever open.
        leave(false);
        SecureRandom r = new SecureRandom();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) s.append(ALPHABET.charAt(r.nextInt(ALPHABET.length())));
        open(s.toString());
        hosting = true;
        GorilloGuide.say("Co-op started. Give your friends the code " + code
                + ": they type it in ObvaNor, Co-op on their pause menu.");
    }

    /** Join a friend's session by their code. */
    public static void join(String typed) {
        // Upper-cases the code and strips everything but letters and digits, e.g. "ab-c 12d"
        // becomes "ABC12D". Only exactly 6 characters are accepted.
        String c = typed.toUpperCase().replaceAll("[^A-Z0-9]", "");
        if (c.length() != 6) { GorilloGuide.say("That code is not right: it is 6 letters and numbers."); return; }
        leave(false);
        open(c);
        GorilloGuide.say("Joining co-op " + code + "...");
        // Asks the others to send their state, since a newcomer has nothing to share yet.
        sock.send("hello", new JsonObject());
    }

    public static void leave(boolean msg) {
        if (sock != null) sock.close();
        // The code is cleared last so the leave message can still name it.
        sock = null; lastShared = null; people = 1; hosting = false;
        if (msg && code != null) GorilloGuide.say("Left co-op " + code + ".");
        code = null;
    }

    private static void open(String c) {
        code = c;
        sock = new RtSocket("gbcoop-" + c, me(), new RtSocket.Handler() {
            @Override public void message(String event, JsonObject payload) { onMessage(event, payload); }
            @Override public void people(Set<String> names) {
                int before = people;
                // Never drops below 1, since this side is always in the session.
                people = Math.max(1, names.size());
                // Someone joined: the host pushes the current state so they land
                // on the right placement and step instead of waiting for a change.
                if (people > before && hosting && GorilloGuide.guide != null) {
                    lastShared = null;
                    shareState(GorilloGuide.guide);
                }
            }
        });
    }

    public static void tick(Minecraft mc) {
        if (sock == null) return;
        // Leaving the world ends the session.
        if (mc.level == null) { leave(false); return; }
        sock.tick();
    }

    /** The next synced change came from you pressing or clicking, so let it
     * drag the other builder with it, even backwards. */
    public static void manual() { manual = true; }

    /**
     * Send the guide's current placement and step, but only if something
     * changed, so repeated calls do not flood the session.
     */
    static void shareState(Guide g) {
        if (sock == null || g == null) return;
        int[] pl = g.placement();
        JsonObject o = new JsonObject();
        o.addProperty("slug", g.slug);
        o.addProperty("cx", pl[0]); o.addProperty("cz", pl[1]);
        o.addProperty("gy", pl[2]); o.addProperty("rot", pl[3]);
        o.addProperty("step", g.stepIndex);
        o.addProperty("layers", g.layered);
        o.addProperty("dim", g.dimension);
        o.addProperty("preview", g.previewing);
        o.addProperty("manual", manual);   // who changed the step on purpose
        manual = false;
        // Did something actually change? (compare without the manual note,
        // which is only worth sending once)
        JsonObject cmp = o.deepCopy();
        cmp.remove("manual");
        if (cmp.equals(lastShared)) return;
        lastShared = cmp;
        sock.send("state", o);
    }

    private static void onMessage(String event, JsonObject o) {
        Guide g = GorilloGuide.guide;
        if (event.equals("hello")) {
            // Clearing the dedupe forces a send even if this state went out before.
            if (g != null) { lastShared = null; shareState(g); }   // introduce my state
            return;
        }
        if (!event.equals("state") || !o.has("slug")) return;
        String slug = o.get("slug").getAsString();

        // A different build is handed off whole, and none of the placement or step below is
        // applied.
        if (g == null || !g.slug.equals(slug)) {
            // Different build: load theirs and say so.
            GorilloGuide.say("Co-op: building " + slug + " together.");
            GorilloGuide.loadShared(slug, o);
            return;
        }
        // Same build: line up our placement, then our step if they are ahead
        // or moved it by hand.
        int[] mine = g.placement();
        int cx = o.get("cx").getAsInt(), cz = o.get("cz").getAsInt();
        int gy = o.get("gy").getAsInt(), rot = o.get("rot").getAsInt();
        if (mine[0] != cx || mine[1] != cz || mine[2] != gy || mine[3] != rot) {
            g.restore(cx, cz, gy, rot);
            // The Steps guide is a separate copy, so line that one up too.
            if (GorilloGuide.stepsGuide != null && GorilloGuide.stepsGuide != g) {
                GorilloGuide.stepsGuide.restore(cx, cz, gy, rot);
            }
        }
        boolean theirLayers = o.has("layers") && o.get("layers").getAsBoolean();
        int step = o.get("step").getAsInt();
        boolean manual = o.has("manual") && o.get("manual").getAsBoolean();
        // Steps only follow when both sides use the same layer mode. A lower step is accepted only
        // if they moved it by hand, so automatic progress never pulls anyone backwards.
        if (theirLayers == g.layered && step != g.stepIndex
                && (step > g.stepIndex || manual)) {
            g.go(step, manual);
        }
        // Follow their preview state, unless we are placing.
        boolean theirPreview = o.has("preview") && o.get("preview").getAsBoolean();
        // While placing, their preview state is ignored so the placement in progress is not
        // disturbed.
        if (!g.placing && theirPreview != g.previewing) {
            if (theirPreview) {
                g.previewing = true; g.started = false;
                GorilloGuide.overlay("Co-op: preview. Walk around it, "
                        + GorilloGuide.k(GorilloGuide.moveKey()) + " starts building for everyone");
            } else {
                GorilloGuide.startBuilding(g);
            }
        }
        // We applied their state; do not echo it straight back.
        JsonObject cmp = o.deepCopy(); cmp.remove("manual");
        // Storing their state as the last shared one means the next shareState sends nothing until
        // this side really changes.
        lastShared = cmp;
    }
}
