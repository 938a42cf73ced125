// Part of the stand-in server (not the real backend): the ASP.NET Core SignalR protocol for the
// com.microsoft.signalr client: negotiate (version 1, long polling with text only), the long-poll
// GET / send POST / close DELETE at "<hub>?id=<connectionToken>", the JSON hub protocol (handshake,
// records ended by 0x1E, invocations both ways, completions, pings, close). Every request needs a
// valid access token ("Authorization: Bearer" or the access_token query), else 401. Hubs register
// by path with a handler for the client's invocations; push() calls a client method on the
// connections of a hub that a filter picks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class CoreSignalR implements StubServer.Api {

    /** A hub's server side: answers a method the client invokes (invoke or send); the result goes back to invoke (Gson). */
    public interface Hub {
        Object invoke(Connection connection, String target, JsonArray args) throws Exception;
    }

    /** One client connection of a hub, signed in as user; state holds what the hub keeps for it. */
    public static class Connection {
        public final String id;
        public final JsonObject user;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
        final String hub;
        final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        volatile boolean polled, handshaken, closed;
        volatile long lastSeen = System.currentTimeMillis();

        Connection(String hub, JsonObject user) {
            this.id = UUID.randomUUID().toString();
            this.hub = hub;
            this.user = user;
        }
    }

    static final String RS = "\u001e";
    // The client's server timeout is 30 s: an idle poll ends with a ping well before.
    private static final long POLL_MS = 10000, GONE_MS = 30000;
    private static final String END = new String("end"); // compared by identity
    private final StubServer server;
    private final Map<String, Hub> hubs = new ConcurrentHashMap<>(); // by normalized path
    private final Map<String, Connection> connections = new ConcurrentHashMap<>(); // by token

    CoreSignalR(StubServer server) {
        this.server = server;
    }

    /** Serves the hub at "<any base>/<hubPath>", e.g. "signalr/v4/sewerDrainOnWorkPlanHub" (any case). */
    public void register(String hubPath, Hub hub) {
        hubs.put(normalize(hubPath), hub);
    }

    /** Calls target(args) (Gson) on the hub's handshaken connections that pass the filter (null: all); returns how many. */
    public int push(String hubPath, String target, Predicate<Connection> filter, Object... args) {
        purge();
        JsonObject call = new JsonObject();
        call.addProperty("type", 1);
        call.addProperty("target", target);
        call.add("arguments", StubServer.GSON.toJsonTree(args));
        int count = 0;
        for (Connection c : connections.values()) {
            if (!c.hub.equals(normalize(hubPath)) || !c.handshaken || c.closed || (filter != null && !filter.test(c))) continue;
            c.outbox.add(call + RS);
            count++;
        }
        return count;
    }

    /** Closes the connection from the server side (close message, then the poll ends with 204). */
    public void close(Connection c, String error) {
        JsonObject close = new JsonObject();
        close.addProperty("type", 7);
        if (error != null) close.addProperty("error", error);
        c.outbox.add(close + RS);
        end(c);
    }

    /** The connection's last poll answers 204 and forgets it. */
    private static void end(Connection c) {
        c.closed = true;
        c.outbox.add(END);
    }

    @Override
    public Response handle(Request request) throws Exception {
        for (Map.Entry<String, Hub> hub : hubs.entrySet()) {
            int at = request.path.lastIndexOf("/" + hub.getKey());
            if (at < 0) continue;
            String rest = request.path.substring(at + 1 + hub.getKey().length());
            if (!rest.isEmpty() && !rest.equals("/") && !rest.equals("/negotiate")) continue;
            String auth = request.header("Authorization");
            if (auth == null && request.query.get("access_token") != null) auth = "Bearer " + request.query.get("access_token");
            JsonObject user = server.openId.userOfBearer(auth);
            if (user == null) return Response.error(401, "Unauthorized");
            if (rest.equals("/negotiate")) return negotiate(request, hub.getKey(), user);
            Connection c = connections.get(String.valueOf(request.query.get("id")));
            if (c == null || !c.hub.equals(hub.getKey())) return Response.error(404, "No connection with that id");
            if (!c.user.get("name").equals(user.get("name"))) return Response.error(403, "Another user's connection");
            c.lastSeen = System.currentTimeMillis();
            switch (request.method) {
                case "GET":
                    return poll(c);
                case "POST":
                    receive(c, hub.getValue(), request.body);
                    return new Response(200, "text/plain", new byte[0]);
                case "DELETE":
                    end(c);
                    return new Response(202, "text/plain", new byte[0]);
                default:
                    return Response.error(405, "Method not allowed");
            }
        }
        return null;
    }

    private Response negotiate(Request request, String hub, JsonObject user) {
        if (!"POST".equals(request.method)) return Response.error(405, "Method not allowed");
        purge();
        Connection c = new Connection(hub, user);
        String token = UUID.randomUUID().toString();
        connections.put(token, c);
        JsonObject transport = new JsonObject();
        transport.addProperty("transport", "LongPolling");
        transport.add("transferFormats", StubServer.GSON.toJsonTree(new String[] {"Text"}));
        JsonArray transports = new JsonArray();
        transports.add(transport);
        JsonObject result = new JsonObject();
        result.addProperty("negotiateVersion", 1);
        result.addProperty("connectionId", c.id);
        result.addProperty("connectionToken", token);
        result.add("availableTransports", transports);
        return Response.json(200, result);
    }

    /** The first poll answers at once (the client's start waits for it); later ones wait for records, a ping after POLL_MS. */
    private Response poll(Connection c) throws InterruptedException {
        if (!c.polled) {
            c.polled = true;
            return new Response(200, "text/plain", new byte[0]);
        }
        String first = c.outbox.poll(POLL_MS, TimeUnit.MILLISECONDS);
        c.lastSeen = System.currentTimeMillis();
        if (first == END) {
            connections.values().remove(c);
            return new Response(204, "text/plain", new byte[0]);
        }
        StringBuilder records = new StringBuilder(first == null ? "{\"type\":6}" + RS : first);
        while (c.outbox.peek() != null && c.outbox.peek() != END) records.append(c.outbox.poll());
        return new Response(200, "text/plain; charset=utf-8", records.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The records a client sent: the handshake first, then invocations (answered when they have an id), pings, close. */
    private void receive(Connection c, Hub hub, String body) {
        for (String record : body.split(RS)) {
            if (record.trim().isEmpty()) continue;
            JsonObject m = JsonParser.parseString(record).getAsJsonObject();
            if (!c.handshaken) {
                boolean json = m.has("protocol") && "json".equals(m.get("protocol").getAsString());
                c.outbox.add((json ? "{}" : "{\"error\":\"Only the json protocol is served\"}") + RS);
                if (json) c.handshaken = true;
                else end(c);
                continue;
            }
            int type = m.get("type").getAsInt();
            if (type == 7) {
                end(c);
            } else if (type == 1 || type == 4) {
                JsonObject completion = new JsonObject();
                completion.addProperty("type", 3);
                completion.add("invocationId", m.get("invocationId"));
                try {
                    if (type == 4) throw new UnsupportedOperationException("Streams are not served");
                    JsonArray args = m.has("arguments") ? m.getAsJsonArray("arguments") : new JsonArray();
                    Object result = hub.invoke(c, m.get("target").getAsString(), args);
                    if (result != null) completion.add("result", StubServer.GSON.toJsonTree(result));
                } catch (Exception e) {
                    completion.addProperty("error", String.valueOf(e.getMessage()));
                }
                if (m.has("invocationId")) c.outbox.add(completion + RS);
            }
        }
    }

    /** Drops connections that have not polled for GONE_MS (a client that went without DELETE). */
    private void purge() {
        long now = System.currentTimeMillis();
        connections.values().removeIf(c -> now - c.lastSeen > GONE_MS);
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase(Locale.ROOT);
    }
}
