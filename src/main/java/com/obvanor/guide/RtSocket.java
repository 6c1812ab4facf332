/*
 * Keeps one WebSocket to a realtime channel alive as long as tick() is driven each client tick. It
 * connects asynchronously and joins the topic with presence keyed by `me`, then sends periodic
 * heartbeats. Incoming frames are reassembled in Listener, parsed in handle(), and passed to
 * Handler through Minecraft.execute, where the presence set is also updated. Outgoing frames go
 * through raw(), which chains each send onto the one before it. A failed connect, a close or an
 * error on the current socket clears ws and starts a countdown that tick() runs down before
 * reconnecting; close() stops all of this.
 */
package com.obvanor.guide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import net.minecraft.client.Minecraft;

/**
 * A tiny Phoenix-channel client, just enough for broadcast + presence: join a
 * `realtime:<channel>` topic, heartbeat, and send/receive JSON messages.
 * Reconnects automatically after a fixed delay. Handler callbacks run on the
 * Minecraft thread.
 */
final class RtSocket {
    /**
     * The obvanor.realtime system property overrides the endpoint; without it the built-in URL is
     * used.
     */
    private static final String URL = System.getProperty("obvanor.realtime", "wss://api.realtime-service.example/realtime/v1/websocket"
            + "?apikey=YOUR_API_KEY&vsn=1.0.0");

    /**
     * handle() invokes both methods inside Minecraft.execute, so implementations run on the client
     * thread rather than the socket's thread.
     */
    interface Handler {
        void message(String event, JsonObject payload); // a broadcast
        default void people(Set<String> ids) {}         // presence state/diff
    }

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String topic;
    private final String me;
    private final Handler handler;
    /**
     * The connect completion and the listener callbacks set or clear this from threads other than
     * the one calling tick(), hence volatile.
     */
    private volatile WebSocket ws;
    private boolean connecting;
    private boolean closed;
    /**
     * ticks counts toward the next heartbeat, retryIn counts down ticks before reconnecting, and
     * ref is the increasing reference attached to each outgoing frame.
     */
    private int ticks, retryIn, ref;
    /**
     * Presence keys currently on the channel; only changed inside tasks queued with
     * Minecraft.execute.
     */
    private final Set<String> present = new HashSet<>();
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);   // the last send; the next waits for it

    RtSocket(String channel, String me, Handler handler) {
        this.topic = "realtime:" + channel;
        this.me = me;
        this.handler = handler;
    }

    /** Call once per client tick: keeps the socket alive, heartbeats, retries. */
    void tick() {
        if (closed) return;
        // While disconnected, wait out any pending connect, then run retryIn down one per tick;
        // from 300 a new attempt starts about 300 ticks after the failure.
        if (ws == null) {
            if (connecting) return;
            if (retryIn > 0) { retryIn--; return; }
            connect();
            return;
        }
        if (++ticks >= 500) { // ~25 s at 20 ticks/s
            ticks = 0;
            raw("{\"topic\":\"phoenix\",\"event\":\"heartbeat\",\"payload\":{},\"ref\":\"" + (++ref) + "\"}");
        }
    }

    private void connect() {
        // Set first so tick() cannot start a second attempt while this one is pending.
        connecting = true;
        HTTP.newWebSocketBuilder().buildAsync(URI.create(URL), new Listener()).whenComplete((s, e) -> {
            connecting = false;
            if (e == null && s != null) {
                if (closed) { s.sendClose(WebSocket.NORMAL_CLOSURE, "bye"); return; }   // left while connecting
                // A fresh chain keeps sends on the new socket from waiting behind a send left over
                // from a dead socket.
                synchronized (this) { ws = s; sending = CompletableFuture.completedFuture(null); }
                JsonObject join = JsonParser.parseString("{\"config\":{\"broadcast\":{\"self\":false},"
                        + "\"presence\":{\"key\":\"\",\"enabled\":true},\"private\":false}}").getAsJsonObject();
                // The key is set through Gson after parsing, so `me` is escaped instead of being
                // pasted into the JSON text.
                join.getAsJsonObject("config").getAsJsonObject("presence").addProperty("key", me);
                JsonObject j = new JsonObject();
                j.addProperty("topic", topic);
                j.addProperty("event", "phx_join");
                j.add("payload", join);
                j.addProperty("ref", String.valueOf(++ref));
                raw(j.toString());
                // Start tracking our own presence on the channel.
                raw("{\"topic\":\"" + topic + "\",\"event\":\"presence\",\"payload\":"
                        + "{\"type\":\"presence\",\"event\":\"track\",\"payload\":{}},\"ref\":\"" + (++ref) + "\"}");
            } else {
                // 300 ticks at 20 ticks per second.
                retryIn = 300; // ~15 s before trying again
            }
        });
    }

    private final class Listener implements WebSocket.Listener {
        /**
         * Text may arrive in fragments; they are buffered until `last` is true and then handled as
         * one message.
         */
        private final StringBuilder buf = new StringBuilder();
        @Override public java.util.concurrent.CompletionStage<?> onText(WebSocket s, CharSequence d, boolean last) {
            buf.append(d);
            if (last) { String m = buf.toString(); buf.setLength(0); handle(m); }
            // The listener only receives as many messages as it requests, so each one asks for the
            // next.
            s.request(1);
            return null;
        }
        @Override public java.util.concurrent.CompletionStage<?> onClose(WebSocket s, int code, String reason) {
            // Only the current socket triggers a retry; after close() has set ws to null, or once
            // a newer socket has replaced this one, its closing is ignored.
            if (s == ws) { ws = null; retryIn = 300; }
            return null;
        }
        @Override public void onError(WebSocket s, Throwable err) {
            if (s == ws) { ws = null; retryIn = 300; }
        }
    }

    /** Broadcast to the channel (reaches other peers; we don't receive our own). */
    void send(String event, JsonObject payload) {
        JsonObject inner = new JsonObject();
        inner.addProperty("type", "broadcast");
        inner.addProperty("event", event);
        inner.add("payload", payload);
        JsonObject o = new JsonObject();
        o.addProperty("topic", topic);
        o.addProperty("event", "broadcast");
        o.add("payload", inner);
        o.addProperty("ref", String.valueOf(++ref));
        raw(o.toString());
    }

    void close() {
        // Stops tick(), and makes a connect still in flight close its socket as soon as it
        // completes; a failing sendClose is ignored.
        closed = true;
        WebSocket s = ws;
        ws = null;
        if (s != null) try { s.sendClose(WebSocket.NORMAL_CLOSURE, "bye"); } catch (Exception ignored) {}
    }

    /**
     * Returns the live set, which changes on the client thread as presence events arrive.
     */
    Set<String> people() { return present; }

    private synchronized void raw(String json) {
        WebSocket s = ws;
        // With no socket the frame is dropped; otherwise handle() turns a failed previous send
        // into a normal completion so one failure does not stall every later send.
        if (s == null) return;
        // The socket takes one send at a time: each goes out once the one before it is done.
        sending = sending.handle((r, e) -> null).thenCompose(r -> s.sendText(json, true));
    }

    private void handle(String raw) {
        JsonObject o;
        // Unparseable or non-object frames are ignored.
        try { o = JsonParser.parseString(raw).getAsJsonObject(); } catch (Exception e) { return; }
        // A missing event becomes "" and falls to the default case; a missing or non-object
        // payload becomes an empty object.
        String ev = o.has("event") ? o.get("event").getAsString() : "";
        JsonObject p = o.has("payload") && o.get("payload").isJsonObject()
                ? o.getAsJsonObject("payload") : new JsonObject();
        Minecraft mc = Minecraft.getInstance();
        switch (ev) {
            case "broadcast" -> {
                String inner = p.has("event") ? p.get("event").getAsString() : "";
                JsonObject body = (p.has("payload") && p.get("payload").isJsonObject())
                        ? p.getAsJsonObject("payload") : new JsonObject();
                // For example {"event":"broadcast","payload":{"event":"move","payload":{...}}}
                // results in handler.message("move", {...}).
                mc.execute(() -> handler.message(inner, body));
            }
            case "presence_state" -> mc.execute(() -> {
                // A full state replaces the set with the payload's top-level keys.
                present.clear();
                present.addAll(p.keySet());
                handler.people(present);
            });
            case "presence_diff" -> mc.execute(() -> {
                // Joins are added before leaves are removed, so a key present in both ends up
                // absent.
                if (p.has("joins")) present.addAll(p.getAsJsonObject("joins").keySet());
                if (p.has("leaves")) present.removeAll(p.getAsJsonObject("leaves").keySet());
                handler.people(present);
            });
            default -> { } // phx_reply etc.
        }
    }
}
