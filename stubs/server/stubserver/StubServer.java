// Stand-in of the app's backend for runs and tests on this machine (not the real server): an
// HTTP server on 127.0.0.1 that seeds from stubs/server/data.json and answers the REST endpoints
// the app calls, behind a plain OpenID provider (OpenIdProvider).
// Start alone: see README ("Stand-in server"); port from -Dstub.port (0 = a free one).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final Gson GSON = new Gson();

    /** The seed data, changed in memory by what the app sends. */
    public final JsonObject data;
    public final OpenIdProvider openId;
    private final HttpServer http;
    /** The modules' endpoints, asked in turn; each answers null for a path that is not its own. */
    private final List<Api> apis = new ArrayList<>();
    /** The SignalR hubs: classic (trash collection, traffic analysis) and ASP.NET Core (sewer drains). */
    public final ClassicSignalR classicSignalR = new ClassicSignalR();
    public final CoreSignalR coreSignalR = new CoreSignalR(this);
    /** The vehicles and their GPS fixes, shared by trash collection and traffic analysis. */
    public final VehiclePositions vehiclePositions;

    /** One module's part of the server. */
    public interface Api {
        /** path: lower case, after the app's base; null when the request is not this API's. */
        Response handle(Request request) throws Exception;
    }

    public StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.openId = new OpenIdProvider(this);
        http.createContext("/", this::handle);
        apis.add(classicSignalR);
        apis.add(coreSignalR);
        // apis.add(new ...Api(this)) per module, as the modules join
        apis.add(vehiclePositions = new VehiclePositions(this));
        apis.add(new TrafficAnalysisApi(this));
        apis.add(new TrashCollectionApi(this));
        apis.add(new DefectsApi(this));
        apis.add(new SewerDrainApi(this));
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static JsonObject readData(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on 127.0.0.1 with the data file of -Dstub.data (default stubs/server/data.json). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(readData(System.getProperty("stub.data", "stubs/server/data.json")), port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL a user types into the app, e.g. http://127.0.0.1:8085/app_dev/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/app_dev/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Integer.parseInt(System.getProperty("stub.port", "8085")));
        System.out.println("Stand-in server: " + server.getBaseUrl() + "  (Ctrl+C stops it)");
    }

    // ---------------------------------------------------------------------------------------------

    /** One request: its method, its path after the app's base (lower case), query and body. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(HttpExchange exchange, String path, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public Map<String, String> form() {
            return parseForm(body);
        }
    }

    /** A request's answer. */
    public static class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Response(code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Answered by the handler itself on the exchange (an event stream). */
        public static final Response STREAMED = new Response(0, "", new byte[0]);

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response redirect(String location) {
            Response r = new Response(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }

        /** The ApiError the app parses: {Message, ErrorType, Code}. */
        public static Response error(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", message);
            error.addProperty("ErrorType", code == 401 ? "Unauthorized" : "Error");
            error.addProperty("Code", String.valueOf(code));
            return json(code, error);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // a multipart body carries bytes (photos): ISO-8859-1 keeps one char a byte
            String body = readAll(exchange.getRequestBody(), type != null && type.startsWith("multipart/") ? "ISO-8859-1" : "UTF-8");
            // the app joins its base URL and paths with an extra "/" and upper-cases the base
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase(Locale.ROOT);
            response = route(new Request(exchange, path, body));
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, e.toString());
        }
        if (response == Response.STREAMED) return;
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Response route(Request request) throws Exception {
        String p = request.path;
        if (p.contains("/identity/")) {
            return openId.handle(request, p.substring(p.indexOf("/identity/") + "/identity/".length()));
        }
        if (p.endsWith("/api/protankmobile/getstartupdata")) {
            JsonObject user = openId.userOfBearer(request.header("Authorization"));
            if (user == null) return Response.error(401, "Unauthorized");
            String raw = request.exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String base = "http://" + request.header("Host") + raw.substring(0, p.indexOf("/api/protankmobile/")) + "/";
            return Response.json(200, startupData(user, base));
        }
        for (Api api : apis) {
            Response response = api.handle(request);
            if (response != null) return response;
        }
        return Response.error(404, "No endpoint " + request.method + " " + request.path);
    }

    /** The modules the user may use (their URL "{base}" is this server) and the server's features. */
    private JsonObject startupData(JsonObject user, String base) {
        JsonArray modules = new JsonArray();
        for (JsonElement allowed : user.getAsJsonArray("modules")) {
            for (JsonElement module : data.getAsJsonArray("modules")) {
                JsonObject m = module.getAsJsonObject();
                if (m.get("ModuleId").getAsInt() != allowed.getAsInt()) continue;
                m = m.deepCopy();
                if (m.get("ModuleUrl").isJsonPrimitive()) m.addProperty("ModuleUrl", m.get("ModuleUrl").getAsString().replace("{base}", base));
                modules.add(m);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Modules", modules);
        result.add("Features", data.getAsJsonObject("features"));
        return result;
    }

    // ---------------------------------------------------------------------------------------------

    static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString(charset);
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
