package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A village laid out in game: put down where its middle goes, then aim at a plot and press the
 *  key to build that part. */
public final class Village {
    /**
     * rot is in degrees. fw and fd are the footprint after turning: at 90 or 270 the sides swap,
     * so w=5, d=3 gives fw=3, fd=5.
     */
    public record Item(String slug, String name, int gx, int gz, int rot, int w, int h, int d) {
        int fw() { return rot % 180 == 0 ? w : d; }
        int fd() { return rot % 180 == 0 ? d : w; }
    }

    /**
     * Static, so there is one village per client. save and loadFor tie it to the current world's
     * file.
     */
    public static Village active = null; // only one village a player builds at a time

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();

    public final String id;
    public final String name;
    public final List<Item> items;
    /**
     * paths and pathBlocks are parallel: index k of one goes with index k of the other.
     */
    public final List<int[]> paths;      // [gx, gz] tiles of the path grid
    public final List<String> pathBlocks;
    /**
     * These hold values only once placing is false. toJson writes them only then.
     */
    public int ax, az, gy;               // where the plan's origin lands in the world, and the ground level
    public int vrot = 0;                 // the whole village turned this much
    public boolean placing = true;
    /**
     * built holds indexes into items, so the item order must not change between save and load.
     */
    public final Set<Integer> built = new HashSet<>();
    public int building = -1; // the item being built; -1 if none

    private Village(String id, String name, List<Item> items, List<int[]> paths, List<String> pathBlocks) {
        this.id = id; this.name = name; this.items = items; this.paths = paths; this.pathBlocks = pathBlocks;
    }

    static Village fromJson(JsonObject o) {
        var items = new ArrayList<Item>();
        // slug, gx, gz, rot, w, h and d are required, and a missing one throws. name falls back to
        // slug.
        for (JsonElement e : o.getAsJsonArray("items")) {
            var i = e.getAsJsonObject();
            items.add(new Item(i.get("slug").getAsString(), i.has("name") ? i.get("name").getAsString() : i.get("slug").getAsString(),
                    i.get("gx").getAsInt(), i.get("gz").getAsInt(), i.get("rot").getAsInt(),
                    i.get("w").getAsInt(), i.get("h").getAsInt(), i.get("d").getAsInt()));
        }
        var paths = new ArrayList<int[]>();
        var pathBlocks = new ArrayList<String>();
        if (o.has("paths")) for (JsonElement e : o.getAsJsonArray("paths")) {
            var a = e.getAsJsonArray();
            paths.add(new int[]{a.get(0).getAsInt(), a.get(1).getAsInt()});
            // Each path entry is [gx, gz, block].
            pathBlocks.add(a.get(2).getAsString());
        }
        var v = new Village(o.get("id").getAsString(), o.get("name").getAsString(), items, paths, pathBlocks);
        // The presence of ax marks a placed village. az and gy must then be present too, or this
        // throws.
        if (o.has("ax")) {
            v.ax = o.get("ax").getAsInt(); v.az = o.get("az").getAsInt(); v.gy = o.get("gy").getAsInt();
            // Saves without a turn count as unturned.
            v.vrot = o.has("vrot") ? (o.get("vrot").getAsInt() & 3) : 0;
            v.placing = false;
        }
        if (o.has("built")) for (JsonElement e : o.getAsJsonArray("built")) v.built.add(e.getAsInt());
        if (o.has("building")) v.building = o.get("building").getAsInt();
        return v;
    }

    JsonObject toJson() {
        var o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        var its = new JsonArray();
        for (Item i : items) {
            var j = new JsonObject();
            j.addProperty("slug", i.slug); j.addProperty("name", i.name);
            j.addProperty("gx", i.gx); j.addProperty("gz", i.gz); j.addProperty("rot", i.rot);
            j.addProperty("w", i.w); j.addProperty("h", i.h); j.addProperty("d", i.d);
            its.add(j);
        }
        o.add("items", its);
        var ps = new JsonArray();
        for (int k = 0; k < paths.size(); k++) {
            var a = new JsonArray();
            a.add(paths.get(k)[0]); a.add(paths.get(k)[1]); a.add(pathBlocks.get(k));
            ps.add(a);
        }
        o.add("paths", ps);
        // An unplaced village is saved without ax, so fromJson brings it back still placing.
        if (!placing) {
            o.addProperty("ax", ax); o.addProperty("az", az); o.addProperty("gy", gy);
            o.addProperty("vrot", vrot);
        }
        var b = new JsonArray();
        for (int i : built) b.add(i);
        o.add("built", b);
        o.addProperty("building", building);
        return o;
    }

    // ---------- Opening one of your villages ----------

    /** Pull a village from the site and make it the active one, saved with this world. */
    static void open(String villageId) {
        String t = Account.token();
        if (t == null) { GorilloGuide.overlay("Link your account first: Settings, Account tab"); return; }
        var body = new JsonObject();
        body.addProperty("id", villageId);
        var mc = Minecraft.getInstance();
        GorilloGuide.overlay("Loading the village...");
        HTTP.sendAsync(post("village", t, body), HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> mc.execute(() -> {
            if (err != null) { GorilloGuide.overlay("Could not reach mod-site.example"); return; }
            try {
                var o = JsonParser.parseString(res.body()).getAsJsonObject();
                // The body is parsed before the status check so a server error text can be shown.
                // A body that is not JSON ends in the catch.
                if (res.statusCode() != 200) {
                    GorilloGuide.say(o.has("error") ? o.get("error").getAsString() : "That village could not be loaded.");
                    return;
                }
                var v = fromJson(o);
                // A village with no items has nothing to aim at or build, so it is never made
                // active.
                if (v.items.isEmpty()) {
                    GorilloGuide.say("That village has no builds in it yet: add some in the Village Planner.");
                    return;
                }
                // This replaces any active village, and save overwrites this world's file.
                Village.active = v;
                save();
                GorilloGuide.overlay("Aim where the middle of " + v.name + " goes, then "
                        + GorilloGuide.k(GorilloGuide.moveKey()) + " to put it down");
            } catch (Exception e) {
                GorilloGuide.say("That village could not be read.");
            }
        }));
    }

    static HttpRequest post(String action, String token, JsonObject body) {
        return HttpRequest.newBuilder(URI.create(GorilloGuide.api() + "/api/mod-link?action=" + action))
                .timeout(Duration.ofSeconds(20))
                .header("X-GB-Mod-Token", token)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
    }

    // ---------- Saved with the world ----------

    private static Path file(String worldKey) {
        return Account.dir().resolve("places").resolve(worldKey + ".village.json");
    }

    static void save() {
        String key = Places.worldKey();
        // With no world key, nothing is written or deleted.
        if (key == null) return;
        try {
            // A null active deletes the file, which is how stop clears the saved village for this
            // world.
            if (active == null) { Files.deleteIfExists(file(key)); return; }
            Files.createDirectories(file(key).getParent());
            Files.writeString(file(key), active.toJson().toString());
        } catch (Exception ignored) {}
    }

    static void loadFor(String worldKey) {
        // Reset first, so a missing or unreadable file leaves no village carried over from the
        // last world.
        active = null;
        try {
            if (worldKey != null && Files.exists(file(worldKey))) {
                active = fromJson(JsonParser.parseString(Files.readString(file(worldKey))).getAsJsonObject());
            }
        } catch (Exception e) { active = null; }
    }

    static void stop() { active = null; save(); }

    // ---------- Laying it out ----------

    /** A plan point to a real block position, turned about the village's middle. */
    private double[] world(double px, double pz) {
        int[] m = middle();
        double dx = px - m[0], dz = pz - m[1];
        double rx = dx, rz = dz;
        // Each turn maps (dx, dz) to (-dz, dx), a quarter turn about the middle. For example, (2,
        // 0) goes to (0, 2) and then to (-2, 0). The middle itself never moves.
        for (int t = 0; t < (vrot & 3); t++) { double nx = -rz, nz = rx; rx = nx; rz = nz; }
        return new double[]{ax + m[0] + rx, az + m[1] + rz};
    }

    /** The footprint an item stands on, as a block rectangle: {x0, z0, x1, z1}. */
    int[] rect(Item i) {
        // Opposite corners are turned and then sorted with min and max, because a turn can swap
        // which corner is least.
        double[] a = world(i.gx, i.gz), b = world(i.gx + i.fw(), i.gz + i.fd());
        return new int[]{(int) Math.round(Math.min(a[0], b[0])), (int) Math.round(Math.min(a[1], b[1])),
                (int) Math.round(Math.max(a[0], b[0])), (int) Math.round(Math.max(a[1], b[1]))};
    }

    /** Where a path tile sits in the world, at the village's ground level. */
    BlockPos pathAt(int[] p) {
        // The tile centre is turned, not its corner. With middle (0, 0) and one turn, tile (0, 0)
        // has its centre at (-0.5, 0.5), which floors to block (-1, 0). The corner would give (0,
        // 0), the wrong block.
        double[] c = world(p[0] + 0.5, p[1] + 0.5);
        return new BlockPos((int) Math.floor(c[0]), gy, (int) Math.floor(c[1]));
    }

    AABB box(Item i) {
        int[] r = rect(i);
        // The box is at least 1 tall, so an item with h of 1 or 0 can still be hit by aim.
        return new AABB(r[0], gy, r[1], r[2], gy + Math.max(1, i.h - 1), r[3]);
    }

    /** How many turns (of 90) carry a placed right-way-round item to this part's angle in the world. */
    int turns(Item i) { return (i.rot / 90 + vrot) & 3; }

    /** The middle tile of the whole village: what lines up with wherever you put it down. */
    int[] middle() {
        // The middle is taken over all unturned footprints in plan tiles. Division truncates, so x
        // from 0 to 9 gives 4.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (Item i : items) {
            minX = Math.min(minX, i.gx); minZ = Math.min(minZ, i.gz);
            maxX = Math.max(maxX, i.gx + i.fw()); maxZ = Math.max(maxZ, i.gz + i.fd());
        }
        return new int[]{(minX + maxX) / 2, (minZ + maxZ) / 2};
    }

    /** Put the village where you are looking. */
    void followCrosshair(Minecraft mc) {
        HitResult hit = mc.player.pick(128, 1f, false);
        BlockPos at = hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK
                ? bh.getBlockPos()
                : BlockPos.containing(mc.player.position().add(mc.player.getLookAngle().scale(12))).below();
        int[] m = middle();
        // This makes middle() land on the aimed block. The ground level is that block's own y.
        ax = at.getX() - m[0]; az = at.getZ() - m[1]; gy = at.getY();
    }

    /** The not-yet-built item you are aiming at, if any. */
    int aimed(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 end = eye.add(mc.player.getLookAngle().scale(96));
        int best = -1; double bestD = Double.MAX_VALUE;
        for (int k = 0; k < items.size(); k++) {
            // Built items are skipped, so you can aim through them at a plot behind.
            if (built.contains(k)) continue;
            Optional<Vec3> hit = box(items.get(k)).clip(eye, end);
            if (hit.isPresent()) {
                double d = hit.get().distanceToSqr(eye);
                // Where boxes overlap along the ray, the nearest hit wins.
                if (d < bestD) { bestD = d; best = k; }
            }
        }
        return best;
    }

    /** Hand an item to the guide as a preview, placed and turned at its spot in the village. */
    void build(int k) {
        Item i = items.get(k);
        building = k;
        // Saved before the preview loads, so a rejoin still knows which item was underway.
        save(); // remember which item is in progress
        var place = new JsonObject();
        place.addProperty("slug", i.slug);
        int[] r = rect(i);
        place.addProperty("ox", r[0]);
        place.addProperty("oz", r[1]);
        place.addProperty("gy", gy); // the village's one ground level
        place.addProperty("rot", turns(i));
        place.addProperty("preview", true);
        // The item's index travels with the placement.
        place.addProperty("village", k);
        GorilloGuide.loadPlaced(i.slug, place);
    }

    /** Marks an item as built and tells the player how far the village is. */
    static void finished(int k) {
        var v = active;
        // An index out of range, such as one left over from another village, is ignored.
        if (v == null || k < 0 || k >= v.items.size()) return;
        // A set, so finishing the same item twice does not count it twice.
        v.built.add(k);
        v.building = -1;
        save();
        if (v.built.size() >= v.items.size()) {
            GorilloGuide.say(v.name + " is finished: every build is done. What a village!");
        } else {
            GorilloGuide.say(v.name + ": " + v.built.size() + " of " + v.items.size() + " built. Look at another plot and press "
                    + GorilloGuide.k(GorilloGuide.moveKey()) + " to build it.");
        }
    }
}
