// Stand-in for the realtime service (Phoenix channels over a websocket): the join, presence and broadcast subset RtSocket uses.
package realtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Phoenix channels, the part the mod needs: phx_join (reply ok), presence track (presence_state to the
 * tracker, presence_diff joins to the others), broadcast relayed to the topic's other members,
 * disconnects (presence_diff leaves), heartbeat replies. Messages are the object form
 * {topic, event, payload, ref} (vsn 1.0.0). Any path is accepted (the mod uses /realtime/v1/websocket?vsn=1.0.0).
 *
 * <pre>java -cp target/classes:... realtime.RealtimeServer [port]</pre> (default 8788, or -Drealtime.port).
 * Tests: {@code RealtimeServer r = RealtimeServer.start(0); ... r.url(); r.stop();}
 */
public final class RealtimeServer extends WebSocketServer {
    /** One joined topic on one connection. */
    private static final class Member {
        final String key;
        boolean tracked;
        final String phxRef;
        Member(String key, String phxRef) {
            this.key = key; this.phxRef = phxRef;
        }
    }

    private final Map<String, Map<WebSocket, Member>> topics = new HashMap<>();
    private final AtomicLong refs = new AtomicLong();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failed;

    private RealtimeServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) and waits until it listens. */
    public static RealtimeServer start(int port) throws InterruptedException {
        RealtimeServer s = new RealtimeServer(port);
        s.start();
        if (!s.started.await(10, TimeUnit.SECONDS) || s.failed != null)
            throw new IllegalStateException("realtime did not start: " + s.failed);
        return s;
    }

    /** The websocket URL for -Dobvanor.realtime. */
    public String url() { return "ws://127.0.0.1:" + getPort() + "/realtime/v1/websocket?vsn=1.0.0"; }

    public void stop() {
        try { super.stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static void main(String[] a) throws InterruptedException {
        int port = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("realtime.port", "8788"));
        System.out.println("ObvaNor realtime stand-in on " + start(port).url());
    }

    @Override public void onStart() { started.countDown(); }
    @Override public void onOpen(WebSocket c, ClientHandshake h) { }
    @Override public void onError(WebSocket c, Exception e) {
        if (c == null) { failed = e; started.countDown(); }
    }

    @Override public synchronized void onClose(WebSocket c, int code, String reason, boolean remote) {
        for (String topic : new java.util.ArrayList<>(topics.keySet())) leave(c, topic);
    }

    @Override public synchronized void onMessage(WebSocket c, String text) {
        String ref, topic, event;
        JsonObject payload;
        try {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            topic = s(m.get("topic")); event = s(m.get("event")); ref = s(m.get("ref"));
            payload = m.has("payload") && m.get("payload").isJsonObject() ? m.getAsJsonObject("payload") : new JsonObject();
        } catch (RuntimeException ex) {
            return;   // not a channel message
        }
        if (topic == null || event == null) return;
        Map<WebSocket, Member> members = topics.get(topic);
        Member me = members == null ? null : members.get(c);
        switch (event) {
            case "heartbeat" -> reply(c, ref, topic, "ok", new JsonObject());
            // Every join is accepted with an empty ok response; no token or other join config is
            // checked, unlike the real service.
            case "phx_join" -> {
                JsonObject cfg = payload.has("config") ? payload.getAsJsonObject("config") : new JsonObject();
                JsonObject pres = cfg.has("presence") ? cfg.getAsJsonObject("presence") : new JsonObject();
                String key = s(pres.get("key"));
                if (key == null || key.isEmpty()) key = "anon-" + refs.incrementAndGet();
                if (me != null) leave(c, topic);   // a rejoin starts over
                topics.computeIfAbsent(topic, t -> new LinkedHashMap<>())
                        .put(c, new Member(key, "phx-" + refs.incrementAndGet()));
                reply(c, ref, topic, "ok", new JsonObject());
            }
            case "presence" -> {
                if (me == null) { reply(c, ref, topic, "error", reason("join the topic first")); return; }
                String kind = s(payload.get("event"));
                // Only track is acted on; an untrack is just acknowledged here, while real
                // presence would send the others a leaves diff.
                if (kind.equals("track") && !me.tracked) {
                    me.tracked = true;
                    JsonObject state = new JsonObject();
                    for (Member m : members.values()) if (m.tracked) add(state, m);
                    send(c, null, topic, "presence_state", state);
                    diff(c, topic, me, "joins");
                }
                reply(c, ref, topic, "ok", new JsonObject());
            }
            case "broadcast" -> {
                if (me == null) { reply(c, ref, topic, "error", reason("join the topic first")); return; }
                // The join's broadcast config is ignored: every other member gets the message and
                // the sender never receives its own copy.
                for (WebSocket o : members.keySet())
                    if (o != c) send(o, null, topic, "broadcast", payload);
                if (ref != null) reply(c, ref, topic, "ok", new JsonObject());
            }
            default -> reply(c, ref, topic, "error", reason("unknown event " + event));
        }
    }

    private void leave(WebSocket c, String topic) {
        Map<WebSocket, Member> members = topics.get(topic);
        Member me = members == null ? null : members.remove(c);
        if (me == null) return;
        if (me.tracked) diff(c, topic, me, "leaves");
        if (members.isEmpty()) topics.remove(topic);
    }

    /** presence_diff with one join or leave, to everyone else on the topic. */
    private void diff(WebSocket from, String topic, Member who, String kind) {
        JsonObject d = new JsonObject(), one = new JsonObject();
        add(one, who);
        d.add("joins", kind.equals("joins") ? one : new JsonObject());
        d.add("leaves", kind.equals("leaves") ? one : new JsonObject());
        for (WebSocket o : topics.getOrDefault(topic, Map.of()).keySet())
            if (o != from) send(o, null, topic, "presence_diff", d);
    }

    private static void add(JsonObject presences, Member m) {
        JsonObject meta = new JsonObject();
        meta.addProperty("phx_ref", m.phxRef);
        JsonArray metas = presences.has(m.key) ? presences.getAsJsonObject(m.key).getAsJsonArray("metas") : new JsonArray();
        metas.add(meta);
        JsonObject entry = new JsonObject();
        entry.add("metas", metas);
        presences.add(m.key, entry);
    }

    private static JsonObject reason(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("reason", text);
        return o;
    }

    private void reply(WebSocket c, String ref, String topic, String status, JsonObject response) {
        JsonObject p = new JsonObject();
        p.addProperty("status", status);
        p.add("response", response);
        send(c, ref, topic, "phx_reply", p);
    }

    private static void send(WebSocket c, String ref, String topic, String event, JsonObject payload) {
        if (!c.isOpen()) return;
        JsonObject o = new JsonObject();
        o.addProperty("topic", topic);
        o.addProperty("event", event);
        o.add("payload", payload);
        o.add("ref", ref == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(ref));
        try { c.send(o.toString()); } catch (RuntimeException ignored) { }
    }

    private static String s(JsonElement e) { return e == null || e.isJsonNull() ? null : e.getAsString(); }
}
