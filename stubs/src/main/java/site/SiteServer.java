// Stand-in for the ObvaNor website (voxelplans.example): the routes the mod and its build browser call.
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ObvaNor website stand-in, on the JDK's HttpServer. Everything is computed from the data folder
 * (builds/*.json, villages/*.json, version.json); accounts, link codes, tokens, completions and saves
 * live in memory, uploaded photos in the uploads folder.
 *
 * <pre>java -cp target/classes:... site.SiteServer [port] [dataDir] [uploadsDir]</pre>
 * (defaults 8787, stubs/site, a fresh temp folder; also -Dsite.port, -Dsite.data, -Dsite.uploads).
 * Tests: {@code SiteServer s = SiteServer.start(0, dataDir, uploadsDir); ... s.url(); s.stop();} and
 * {@link #setPlan(String, String)}, the only way an account's plan changes.
 */
public final class SiteServer {
    private static final Map<String, String> PLANS = new ConcurrentHashMap<>();   // account -> free|vip|ultimate
    private static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final Set<String> EXCLUDED = Set.of("minecraft:grass_block", "minecraft:grass",
            "minecraft:short_grass", "minecraft:tall_grass", "minecraft:fern", "minecraft:large_fern", "minecraft:dirt",
            "minecraft:dirt_path", "minecraft:water", "minecraft:farmland", "minecraft:fire", "minecraft:nether_portal",
            "minecraft:light");
    private static final Pattern COUNTED = Pattern.compile("(?:candles|pickles|eggs|flower_amount|segment_amount)=(\\d+)");
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path data, uploads;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();            // link code -> account
    private final Map<String, String> tokens = new HashMap<>();           // mod token -> account
    private final Map<String, Map<String, List<Long>>> done = new HashMap<>();   // account -> slug -> times
    private final Map<String, Set<String>> saved = new HashMap<>();       // account -> slugs
    private final Map<String, String[]> uploadTokens = new HashMap<>();   // one-use PUT token -> {account, path}
    private byte[] thumb;

    /** Sets an account's plan ("free", "vip" or "ultimate"); in-process only, for tests. */
    public static void setPlan(String account, String plan) {
        if (!Set.of("free", "vip", "ultimate").contains(plan)) throw new IllegalArgumentException("plan " + plan);
        PLANS.put(account, plan);
    }

    public static String plan(String account) { return PLANS.getOrDefault(account, "free"); }

    /** Starts a site on 127.0.0.1:port (0 = a free port) serving dataDir, storing photos in uploadsDir. */
    public static SiteServer start(int port, Path dataDir, Path uploadsDir) throws IOException {
        return new SiteServer(port, dataDir, uploadsDir);
    }

    private SiteServer(int port, Path dataDir, Path uploadsDir) throws IOException {
        if (!Files.isDirectory(dataDir.resolve("builds")))
            throw new IllegalArgumentException("No builds folder in the data folder " + dataDir.toAbsolutePath());
        data = dataDir;
        uploads = uploadsDir;
        Files.createDirectories(uploads);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "site"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try { route(ex); }
            catch (Exception e) { try { send(ex, 500, err("The site had a problem: " + e)); } catch (IOException ignored) { } }
            finally { ex.close(); }
        });
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public Path uploads() { return uploads; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** A one-use link code for the account, as POST /account/code gives. */
    public synchronized String linkCode(String account) {
        String c;
        do { c = randomCode(8); } while (codes.containsKey(c));
        codes.put(c, account);
        return c;
    }

    public static void main(String[] a) throws IOException {
        int port = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("site.port", "8787"));
        Path dataDir = Path.of(a.length > 1 ? a[1] : System.getProperty("site.data", "stubs/site"));
        String up = a.length > 2 ? a[2] : System.getProperty("site.uploads");
        SiteServer s = start(port, dataDir, up != null ? Path.of(up) : Files.createTempDirectory("obvanor-uploads"));
        System.out.println("ObvaNor site stand-in on " + s.url() + ", data " + dataDir.toAbsolutePath()
                + ", uploads " + s.uploads().toAbsolutePath());
    }

    // ---------- routing ----------

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        if (path.equals("/api/build-voxel")) {
            buildVoxel(ex, q);
        } else if (path.equals("/api/builds")) {
            JsonObject o = new JsonObject();
            o.add("builds", list(q.getOrDefault("sort", "new")));
            send(ex, 200, o);
        } else if (path.startsWith("/thumbs/") && path.endsWith(".png")) {
            if (!builds().containsKey(path.substring(8, path.length() - 4))) send(ex, 404, err("No such build."));
            else send(ex, 200, "image/png", thumb());
        } else if (path.equals("/mod/version.json")) {
            Path f = data.resolve("version.json");
            if (Files.exists(f)) send(ex, 200, "application/json", Files.readAllBytes(f));
            else send(ex, 404, err("No version information."));
        } else if (path.equals("/api/mod-link") && method.equals("POST")) {
            modLink(ex, q.getOrDefault("action", ""), body(ex));
        } else if (path.equals("/api/showcase") && method.equals("POST")) {
            showcase(ex, q.getOrDefault("action", ""), body(ex));
        } else if (path.startsWith("/storage/upload/") && method.equals("PUT")) {
            upload(ex, path.substring("/storage/upload/".length()), q.get("token"));
        } else if (path.equals("/account/code") && method.equals("POST")) {
            String name = str(body(ex), "name");
            if (name.isBlank()) { send(ex, 400, err("Give the account's name.")); return; }
            JsonObject o = new JsonObject();
            o.addProperty("code", linkCode(name.trim()));
            send(ex, 200, o);
        } else if (path.equals("/account/save") && method.equals("POST")) {
            JsonObject b = body(ex);
            String name = str(b, "name").trim(), slug = str(b, "slug");
            if (name.isEmpty()) { send(ex, 400, err("Give the account's name.")); return; }
            if (!builds().containsKey(slug)) { send(ex, 404, err("No build called " + slug + ".")); return; }
            synchronized (this) { saved.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(slug); }
            JsonObject o = new JsonObject();
            o.addProperty("ok", true);
            send(ex, 200, o);
        } else {
            send(ex, 404, err("Not found: " + method + " " + path));
        }
    }

    private void buildVoxel(HttpExchange ex, Map<String, String> q) throws IOException {
        String slug = q.getOrDefault("slug", "");
        Build found = builds().get(slug);
        JsonObject b = found == null ? null : found.json();
        if (b == null) { send(ex, 404, err("There is no build called \"" + slug + "\" on voxelplans.example.")); return; }
        if ("materials".equals(q.get("part"))) {
            JsonObject o = new JsonObject();
            o.add("materials", materials(b));
            send(ex, 200, o);
            return;
        }
        if (!"mod".equals(q.get("part"))) { send(ex, 400, err("Unknown part.")); return; }
        String account = account(ex);
        String plan = account == null ? null : plan(account);
        boolean member = "vip".equals(plan) || "ultimate".equals(plan);
        if (bool(b, "vip") && !member) {
            String name = str(b, "name");
            send(ex, 403, err(account == null
                    ? name + " is a VIP build. Link a VIP or Ultimate account (Settings, Account tab) to load it."
                    : name + " is a VIP build and your plan is Free. Upgrade to VIP or Ultimate on voxelplans.example to load it."));
            return;
        }
        b.remove("paste");
        if (member) b.addProperty("paste", true);
        send(ex, 200, b);
    }

    private void modLink(HttpExchange ex, String action, JsonObject b) throws IOException {
        if (action.equals("redeem")) {
            String account;
            synchronized (this) { account = codes.remove(str(b, "code").trim().toUpperCase()); }
            if (account == null) {
                send(ex, 400, err("That code did not work: it is wrong or already used. Get a new one on your Account page."));
                return;
            }
            String t = randomCode(32);
            synchronized (this) { tokens.put(t, account); }
            JsonObject o = new JsonObject();
            o.addProperty("token", t);
            o.addProperty("name", account);
            o.addProperty("tier", plan(account));
            send(ex, 200, o);
            return;
        }
        String account = account(ex);
        if (account == null) { send(ex, 401, err("Link your account first")); return; }
        JsonObject o = new JsonObject();
        switch (action) {
            case "done" -> {
                String slug = str(b, "slug");
                if (!builds().containsKey(slug)) { send(ex, 404, err("No build called " + slug + ".")); return; }
                synchronized (this) {
                    List<Long> times = done.computeIfAbsent(account, k -> new HashMap<>()).computeIfAbsent(slug, k -> new ArrayList<>());
                    o.addProperty("first", times.isEmpty());
                    times.add(System.currentTimeMillis());
                }
            }
            case "unlink" -> {
                synchronized (this) { tokens.remove(token(ex)); }
                o.addProperty("ok", true);
            }
            case "saved" -> {
                JsonArray a = new JsonArray();
                Map<String, Build> all = builds();
                List<String> mine;
                synchronized (this) { mine = new ArrayList<>(saved.getOrDefault(account, Set.of())); }
                for (String slug : mine) if (all.containsKey(slug)) a.add(entry(slug, all.get(slug)));
                o.add("builds", a);
            }
            case "villages", "village" -> {
                if (!"ultimate".equals(plan(account))) {
                    send(ex, 403, err("Villages are an Ultimate feature. Upgrade to Ultimate on voxelplans.example to plan and build villages."));
                    return;
                }
                Map<String, JsonObject> vs = villages();
                if (action.equals("village")) {
                    JsonObject v = vs.get(str(b, "id"));
                    if (v == null) { send(ex, 404, err("That village was not found. It may have been deleted.")); return; }
                    send(ex, 200, v);
                    return;
                }
                JsonArray a = new JsonArray();
                for (JsonObject v : vs.values()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(v, "id"));
                    r.addProperty("name", str(v, "name"));
                    r.addProperty("builds", v.has("items") ? v.getAsJsonArray("items").size() : 0);
                    a.add(r);
                }
                o.add("villages", a);
            }
            default -> { send(ex, 400, err("Unknown action " + action + ".")); return; }
        }
        send(ex, 200, o);
    }

    private void showcase(HttpExchange ex, String action, JsonObject b) throws IOException {
        String account = account(ex);
        if (account == null) { send(ex, 401, err("Link your account first")); return; }
        String slug = str(b, "slug");
        if (!builds().containsKey(slug)) { send(ex, 404, err("No build called " + slug + ".")); return; }
        JsonObject o = new JsonObject();
        if (action.equals("upload-url")) {
            String ext = str(b, "ext").toLowerCase();
            if (!ext.matches("jpe?g|png|webp")) { send(ex, 400, err("Photos must be jpg, png or webp.")); return; }
            String path = safe(account) + "/" + slug + "/" + System.currentTimeMillis() + "-" + randomCode(6) + "." + ext;
            String t = randomCode(24);
            synchronized (this) { uploadTokens.put(t, new String[]{account, path}); }
            o.addProperty("signedUrl", url() + "/storage/upload/" + path + "?token=" + t);
            o.addProperty("path", path);
        } else if (action.equals("confirm")) {
            JsonArray paths = b.has("paths") && b.get("paths").isJsonArray() ? b.getAsJsonArray("paths") : new JsonArray();
            if (paths.isEmpty()) { send(ex, 400, err("No photo to post.")); return; }
            for (JsonElement p : paths) {
                String s = p.getAsString();
                if (!s.startsWith(safe(account) + "/" + slug + "/") || s.contains("..") || !Files.isRegularFile(uploads.resolve(s))) {
                    send(ex, 400, err("That photo was not uploaded. Try again."));
                    return;
                }
            }
            o.addProperty("ok", true);
        } else {
            send(ex, 400, err("Unknown action " + action + "."));
            return;
        }
        send(ex, 200, o);
    }

    private void upload(HttpExchange ex, String path, String token) throws IOException {
        String[] grant;
        synchronized (this) { grant = token == null ? null : uploadTokens.get(token); }
        if (grant == null || !grant[1].equals(path)) { send(ex, 403, err("That upload link is not valid.")); return; }
        byte[] bytes = ex.getRequestBody().readNBytes(20 << 20);
        if (bytes.length == 0) { send(ex, 400, err("The photo was empty.")); return; }
        Path f = uploads.resolve(path);
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
        synchronized (this) { uploadTokens.remove(token); }
        JsonObject o = new JsonObject();
        o.addProperty("Key", path);
        send(ex, 200, o);
    }

    // ---------- data ----------

    /** A build file: its JSON (the slug filled in from the file name if missing) and when it was made. */
    private record Build(JsonObject json, long created) {
        String name() { return str(json, "name").isEmpty() ? str(json, "slug") : str(json, "name"); }
    }

    /** The builds by slug, read from the data folder on each call. "created" (an ISO date or instant) or the file time dates it. */
    private Map<String, Build> builds() throws IOException {
        Map<String, Build> out = new LinkedHashMap<>();
        for (Path f : jsonFiles("builds")) {
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            if (!o.has("slug")) o.addProperty("slug", f.getFileName().toString().replaceFirst("\\.json$", ""));
            long created = Files.getLastModifiedTime(f).toMillis();
            String c = str(o, "created");
            try { created = java.time.Instant.parse(c).toEpochMilli(); } catch (RuntimeException e1) {
                try { created = java.time.LocalDate.parse(c).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli(); }
                catch (RuntimeException ignored) { }
            }
            out.put(str(o, "slug"), new Build(o, created));
        }
        return out;
    }

    private Map<String, JsonObject> villages() throws IOException {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (Path f : jsonFiles("villages")) {
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            out.put(str(o, "id"), o);
        }
        return out;
    }

    private List<Path> jsonFiles(String dir) throws IOException {
        Path d = data.resolve(dir);
        if (!Files.isDirectory(d)) return List.of();
        try (var s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".json")).sorted().toList(); }
    }

    /** The build list, sorted: new, trending, popular or name; ties by name. */
    private JsonArray list(String sort) throws IOException {
        Map<String, Build> all = builds();
        Map<String, Integer> week = new HashMap<>(), ever = new HashMap<>(), saves = new HashMap<>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map<String, List<Long>> m : done.values())
                m.forEach((slug, times) -> {
                    ever.merge(slug, times.size(), Integer::sum);
                    week.merge(slug, (int) times.stream().filter(t -> now - t < WEEK).count(), Integer::sum);
                });
            for (Set<String> s : saved.values()) for (String slug : s) saves.merge(slug, 1, Integer::sum);
        }
        Comparator<String> byName = Comparator.comparing(s -> all.get(s).name().toLowerCase());
        Comparator<String> c = switch (sort) {
            case "trending" -> Comparator.<String>comparingInt(s -> -week.getOrDefault(s, 0));
            case "popular" -> Comparator.<String>comparingInt(s -> -ever.getOrDefault(s, 0))
                    .thenComparingInt(s -> -saves.getOrDefault(s, 0));
            case "name" -> (x, y) -> 0;
            default -> Comparator.<String>comparingLong(s -> -all.get(s).created());
        };
        JsonArray a = new JsonArray();
        all.keySet().stream().sorted(c.thenComparing(byName)).forEach(s -> a.add(entry(s, all.get(s))));
        return a;
    }

    private JsonObject entry(String slug, Build build) {
        JsonObject b = build.json(), e = new JsonObject();
        e.addProperty("slug", slug);
        e.addProperty("name", build.name());
        e.add("size", b.get("size"));
        Map<String, Integer> finished = new HashMap<>();   // x,y,z -> palette index: the last PLACE write wins
        for (JsonElement s : b.getAsJsonArray("steps"))
            if (isPlace(s.getAsJsonObject()))
                for (JsonElement c : s.getAsJsonObject().getAsJsonArray("cells")) {
                    JsonArray x = c.getAsJsonArray();
                    finished.put(x.get(0) + "," + x.get(1) + "," + x.get(2), x.get(3).getAsInt());
                }
        e.addProperty("blocks", finished.values().stream().filter(i -> i >= 0).count());
        e.addProperty("steps", b.getAsJsonArray("steps").size());
        e.addProperty("vip", bool(b, "vip"));
        e.addProperty("thumb", url() + "/thumbs/" + slug + ".png");
        return e;
    }

    /** What the whole build needs, counted the way the mod's own material list counts (Materials.forAll). */
    private static JsonArray materials(JsonObject b) {
        JsonArray pal = b.getAsJsonArray("palette");
        int surfaceY = b.has("surfaceY") ? b.get("surfaceY").getAsInt() : 0;
        Map<String, Integer> n = new LinkedHashMap<>();
        for (JsonElement se : b.getAsJsonArray("steps")) {
            JsonObject s = se.getAsJsonObject();
            String beat = str(s, "beat");
            if (str(s, "kind").equals("entity")) {
                JsonObject en = s.has("entity") ? s.getAsJsonObject("entity") : new JsonObject();
                String item = beat.equals("painting") ? "minecraft:painting"
                        : beat.equals("frameitem") ? str(en, "item")
                        : str(en, "type").endsWith("glow_item_frame") ? "minecraft:glow_item_frame" : "minecraft:item_frame";
                if (!item.isEmpty()) n.merge(item, 1, Integer::sum);
                continue;
            }
            if (!isPlace(s) || beat.equals("till") || beat.equals("path")) continue;
            for (JsonElement ce : s.getAsJsonArray("cells")) {
                JsonArray c = ce.getAsJsonArray();
                int i = c.get(3).getAsInt();
                if (i < 0 || i >= pal.size()) continue;
                String state = pal.get(i).getAsString(), id = state.replaceAll("\\[.*$", "");
                if (!id.contains(":")) id = "minecraft:" + id;
                String props = state.contains("[") ? state.substring(state.indexOf('[')) : "";
                if (id.endsWith(":air") || id.endsWith(":cave_air") || id.endsWith(":void_air")) continue;
                if (beat.equals("potfill") && id.startsWith("minecraft:potted_")) {
                    n.merge("minecraft:" + id.substring("minecraft:potted_".length()), 1, Integer::sum);
                } else if (beat.equals("books") && id.equals("minecraft:chiseled_bookshelf")) {
                    int books = props.split("_occupied=true", -1).length - 1;
                    if (books > 0) n.merge("minecraft:book", books, Integer::sum);
                } else if (id.equals("minecraft:fire") || id.equals("minecraft:nether_portal")) {
                    n.put("minecraft:flint_and_steel", 1);
                } else if (!EXCLUDED.contains(id) || id.equals("minecraft:grass_block") && c.get(1).getAsInt() > surfaceY) {
                    if (props.contains("half=upper") || props.contains("part=head")) continue;   // the other half of one thing
                    Matcher m = COUNTED.matcher(props);
                    int k = m.find() ? Integer.parseInt(m.group(1))
                            : id.equals("minecraft:snow") && props.matches(".*layers=\\d+.*")
                            ? Integer.parseInt(props.replaceAll(".*layers=(\\d+).*", "$1")) : 1;
                    n.merge(id, k, Integer::sum);
                }
            }
        }
        JsonArray a = new JsonArray();
        n.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(en -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", en.getKey());
            o.addProperty("count", en.getValue());
            a.add(o);
        });
        return a;
    }

    /** A step the mod reads as PLACE: "place" and any kind it does not know. */
    private static boolean isPlace(JsonObject s) {
        return !Set.of("scaffold", "clear", "open", "grow", "extinguish", "entity", "milestone", "goto", "set")
                .contains(str(s, "kind"));
    }

    private synchronized byte[] thumb() throws IOException {
        if (thumb == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, 0x3A4250);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            thumb = out.toByteArray();
        }
        return thumb;
    }

    // ---------- helpers ----------

    private static String token(HttpExchange ex) { return ex.getRequestHeaders().getFirst("X-GB-Mod-Token"); }

    /** The account a valid X-GB-Mod-Token belongs to, or null. */
    private synchronized String account(HttpExchange ex) {
        String t = token(ex);
        return t == null ? null : tokens.get(t);
    }

    private String randomCode(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return s.toString();
    }

    private static String safe(String account) { return account.replaceAll("[^A-Za-z0-9_-]", "_"); }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String s = new String(in.readNBytes(1 << 20), StandardCharsets.UTF_8);
            JsonElement e = s.isBlank() ? null : JsonParser.parseString(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }

    private static JsonObject err(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
