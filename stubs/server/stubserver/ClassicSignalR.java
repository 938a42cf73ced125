// Part of the stand-in server (not the real backend): the classic ASP.NET SignalR hubs protocol
// (1.3) as the app's old client speaks it (signalr4j under the microsoft.aspnet.signalr.client
// names): negotiate, connect/reconnect over server-sent events, send, abort (start and ping are
// answered too) at any "<...>/signalr/<op>" path. Hubs register by name with a handler for the
// methods the client invokes; push() calls a client method on the live connections a filter picks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class ClassicSignalR implements StubServer.Api {

    /** A hub's server side: answers a method the client invokes; the result goes back to it (Gson). */
    public interface Hub {
        Object invoke(Connection connection, String method, JsonArray args) throws Exception;
    }

    /** One client connection; state holds what the hubs keep for it (e.g. the ids it registered). */
    public static class Connection {
        public final String id;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
        final Set<String> hubs = ConcurrentHashMap.newKeySet();
        final AtomicLong cursor = new AtomicLong();
        /** The outbox of the open event stream; null while none is open. */
        volatile BlockingQueue<String> stream;
        volatile long lastSeen = System.currentTimeMillis();

        Connection(String id) {
            this.id = id;
        }
    }

    // The client's HTTP connection times out a read after 15 s: keep-alives come well before.
    private static final long KEEP_ALIVE_MS = 5000, DISCONNECT_MS = 30000;
    private static final String END = new String("end"); // compared by identity
    private final Map<String, Hub> hubs = new ConcurrentHashMap<>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>(); // by token

    /** Serves the hub of that name (any case) on every classic SignalR endpoint. */
    public void register(String hubName, Hub hub) {
        hubs.put(hubName.toLowerCase(Locale.ROOT), hub);
    }

    /** Calls method(args) of the hub on the live connections that joined it and pass the filter (null: all); returns how many. */
    public int push(String hubName, String method, Predicate<Connection> filter, String... args) {
        purge();
        JsonObject call = new JsonObject();
        call.addProperty("H", hubName);
        call.addProperty("M", method);
        call.add("A", StubServer.GSON.toJsonTree(args));
        int count = 0;
        for (Connection c : connections.values()) {
            BlockingQueue<String> out = c.stream;
            if (out == null || !c.hubs.contains(hubName.toLowerCase(Locale.ROOT)) || (filter != null && !filter.test(c))) continue;
            JsonArray messages = new JsonArray();
            messages.add(call);
            out.add(message(c, messages, false));
            count++;
        }
        return count;
    }

    @Override
    public Response handle(Request request) throws Exception {
        int slash = request.path.lastIndexOf('/');
        if (slash < 0 || !request.path.substring(0, slash).endsWith("/signalr")) return null;
        String op = request.path.substring(slash + 1);
        switch (op) {
            case "negotiate":
                return negotiate(request);
            case "ping":
                return Response.json(200, response("pong"));
            case "connect": case "reconnect": case "send": case "start": case "abort": case "poll":
                break;
            default:
                return null;
        }
        Connection c = connections.get(String.valueOf(request.query.get("connectionToken")));
        if (c == null) return Response.error(400, "Unknown connection token");
        if (!"serverSentEvents".equals(request.query.get("transport"))) return Response.error(400, "Only serverSentEvents is served");
        c.lastSeen = System.currentTimeMillis();
        switch (op) {
            case "connect": case "reconnect":
                String unknown = joinHubs(c, request.query.get("connectionData"));
                if (unknown != null) return Response.error(500, "'" + unknown + "' Hub could not be resolved.");
                return stream(request.exchange, c, op.equals("connect"));
            case "send":
                return Response.json(200, send(c, JsonParser.parseString(request.form().get("data")).getAsJsonObject()));
            case "start":
                return Response.json(200, response("started"));
            case "abort":
                connections.remove(request.query.get("connectionToken"));
                BlockingQueue<String> out = c.stream;
                if (out != null) out.add(END);
                return new Response(200, "text/plain", new byte[0]);
            default:
                return Response.error(400, "Only serverSentEvents is served");
        }
    }

    private Response negotiate(Request request) {
        purge();
        String unknown = joinHubs(new Connection(""), request.query.get("connectionData"));
        if (unknown != null) return Response.error(500, "'" + unknown + "' Hub could not be resolved.");
        Connection c = new Connection(UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString();
        connections.put(token, c);
        String raw = request.exchange.getRequestURI().getPath().replaceAll("/+", "/");
        JsonObject result = new JsonObject();
        result.addProperty("Url", raw.substring(0, raw.length() - "/negotiate".length()));
        result.addProperty("ConnectionToken", token);
        result.addProperty("ConnectionId", c.id);
        result.addProperty("KeepAliveTimeout", 20.0);
        result.addProperty("DisconnectTimeout", DISCONNECT_MS / 1000.0);
        result.addProperty("ConnectionTimeout", 110.0);
        result.addProperty("TryWebSockets", false);
        result.addProperty("ProtocolVersion", request.query.getOrDefault("clientProtocol", "1.3"));
        result.addProperty("TransportConnectTimeout", 5.0);
        result.addProperty("LongPollDelay", 0.0);
        return Response.json(200, result);
    }

    /** Adds the hubs of connectionData ([{"name":"x"}]) to the connection; the first unknown one's name, else null. */
    private String joinHubs(Connection c, String connectionData) {
        if (connectionData == null || connectionData.isEmpty()) return null;
        for (JsonElement hub : JsonParser.parseString(connectionData).getAsJsonArray()) {
            String name = hub.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
            if (!hubs.containsKey(name)) return name;
            c.hubs.add(name);
        }
        return null;
    }

    /** The event stream: "initialized", the init message on connect, then pushes and keep-alives until abort or a new stream. */
    private Response stream(HttpExchange exchange, Connection c, boolean connect) {
        BlockingQueue<String> out = new LinkedBlockingQueue<>();
        BlockingQueue<String> old = c.stream;
        c.stream = out;
        if (old != null) old.add(END);
        exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
        exchange.getResponseHeaders().add("Cache-Control", "no-cache");
        try (OutputStream body = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            event(body, "initialized");
            if (connect) event(body, message(c, new JsonArray(), true));
            for (String m = out.poll(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS); m != END; m = out.poll(KEEP_ALIVE_MS, TimeUnit.MILLISECONDS)) {
                event(body, m == null ? "{}" : m);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away; the connection waits DisconnectTimeout for a reconnect
        } finally {
            if (c.stream == out) c.stream = null;
            c.lastSeen = System.currentTimeMillis();
            exchange.close();
        }
        return Response.STREAMED;
    }

    private static void event(OutputStream body, String data) throws IOException {
        body.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        body.flush();
    }

    /** A client's hub invocation {I, H, M, A} answered by the hub: {I, R} or {I, E}. */
    private JsonObject send(Connection c, JsonObject invocation) {
        JsonObject result = new JsonObject();
        result.add("I", invocation.get("I"));
        String hubName = invocation.get("H").getAsString();
        Hub hub = hubs.get(hubName.toLowerCase(Locale.ROOT));
        if (hub == null) {
            result.addProperty("E", "'" + hubName + "' Hub could not be resolved.");
            return result;
        }
        try {
            JsonArray args = invocation.has("A") ? invocation.getAsJsonArray("A") : new JsonArray();
            Object value = hub.invoke(c, invocation.get("M").getAsString(), args);
            if (value != null) result.add("R", StubServer.GSON.toJsonTree(value));
        } catch (Exception e) {
            result.addProperty("E", String.valueOf(e.getMessage()));
        }
        return result;
    }

    private static String message(Connection c, JsonArray messages, boolean init) {
        JsonObject m = new JsonObject();
        m.addProperty("C", String.valueOf(c.cursor.incrementAndGet()));
        if (init) m.addProperty("S", 1);
        m.add("M", messages);
        return m.toString();
    }

    private static JsonObject response(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Response", text);
        return r;
    }

    /** Drops connections without an open stream for longer than DisconnectTimeout. */
    private void purge() {
        long now = System.currentTimeMillis();
        connections.values().removeIf(c -> c.stream == null && now - c.lastSeen > DISCONNECT_MS);
    }
}
