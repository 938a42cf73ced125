// Part of the stand-in server (not the real backend): the vehicles and their GPS fixes, shared by
// traffic analysis and trash collection. Seeded from data.json "vehiclePositions": each vehicle
// drives its route to and fro, a fix every stepSeconds from `days` before the server's start, a
// stopped one until stoppedMinutesAgo before the start, the others (0) on up to now. Speeds come from the distance between fixes, streets from
// the route. A fix posted to POST <base>/StubVehiclePositions/AddFix ({ID_VEHICLE, Lat, Long and
// optional DateString, Speed, Street}) is stored and pushed by the classic PositionSenderHub
// (SendData with [TAVehicleData] holding the new fix) to the connections that registered the
// vehicle with RegisterVehicles("12,7").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class VehiclePositions implements StubServer.Api {

    /** The app's local date-time forms of the fixes and of the ranges it asks for. */
    public static final DateTimeFormatter WITH_SECONDS = DateTimeFormatter.ofPattern("d.M.yyyy H:mm:ss");
    public static final DateTimeFormatter WITHOUT_SECONDS = DateTimeFormatter.ofPattern("d.M.yyyy H:mm");

    /** One GPS fix of a vehicle. */
    public static class Fix {
        public final long id, time;
        public final double lat, lon, speed;
        public final String street;

        Fix(long id, long time, double lat, double lon, double speed, String street) {
            this.id = id;
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.speed = speed;
            this.street = street;
        }

        /** As TAVehicleGPS: GPSX lon, GPSY lat, Lat, Long, DateString, Values {Speed}, ID_ONLINE_DATA. */
        public JsonObject toJson() {
            JsonObject speedValue = new JsonObject();
            speedValue.addProperty("Value", String.format(Locale.ROOT, "%.1f", speed));
            speedValue.addProperty("ValueType", "km/h");
            JsonObject values = new JsonObject();
            values.add("Speed", speedValue);
            JsonObject json = new JsonObject();
            json.addProperty("GPSX", lon);
            json.addProperty("GPSY", lat);
            json.addProperty("Lat", lat);
            json.addProperty("Long", lon);
            json.addProperty("DateString", format(time, WITH_SECONDS));
            json.add("Values", values);
            json.addProperty("ID_ONLINE_DATA", id);
            return json;
        }
    }

    private final StubServer server;
    private final JsonObject seed;
    /** ID_VEHICLE -> the vehicle of the data file; its fixes sorted by time. */
    private final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>();
    private final Map<Integer, List<Fix>> fixes = new LinkedHashMap<>();
    private long lastFixId;
    private final long started = System.currentTimeMillis(), step;
    /** ID_VEHICLE -> the time of its next seeded fix. */
    private final Map<Integer, Long> driven = new LinkedHashMap<>();

    VehiclePositions(StubServer server) {
        this.server = server;
        seed = server.data.getAsJsonObject("vehiclePositions");
        server.classicSignalR.register("PositionSenderHub", (connection, method, args) -> {
            if (!method.equalsIgnoreCase("RegisterVehicles")) throw new IllegalArgumentException("No method " + method);
            connection.state.put("vehicles", ids(args.get(0).getAsString()));
            return null;
        });
        step = seed.get("stepSeconds").getAsLong() * 1000;
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject vehicle = e.getAsJsonObject();
            int id = vehicle.get("ID_VEHICLE").getAsInt();
            vehicles.put(id, vehicle);
            fixes.put(id, new ArrayList<>());
            driven.put(id, started - seed.get("days").getAsLong() * 86_400_000L);
        }
        drive();
    }

    /** Adds the seeded fixes due by now. */
    private synchronized void drive() {
        long now = System.currentTimeMillis();
        int perSegment = seed.get("fixesPerSegment").getAsInt();
        for (JsonObject vehicle : vehicles.values()) {
            int id = vehicle.get("ID_VEHICLE").getAsInt();
            JsonArray route = seed.getAsJsonObject("routes").getAsJsonArray(vehicle.get("route").getAsString());
            int legs = 2 * (route.size() - 1); // there and back
            long stopped = vehicle.get("stoppedMinutesAgo").getAsLong() * 60_000L;
            long end = stopped > 0 ? started - stopped : now;
            for (long t = driven.get(id); t <= end; t += step) {
                long i = t / step + vehicle.get("offset").getAsInt();
                int leg = (int) (i / perSegment % legs);
                JsonObject from = route.get(leg < legs / 2 ? leg : legs - leg).getAsJsonObject();
                JsonObject to = route.get(leg < legs / 2 ? leg + 1 : legs - leg - 1).getAsJsonObject();
                double f = (double) (i % perSegment) / perSegment;
                add(id, t, lerp(from, to, "lat", f), lerp(from, to, "lon", f), null, from.get("street").getAsString());
                driven.put(id, t + step);
            }
        }
    }

    private static double lerp(JsonObject from, JsonObject to, String key, double f) {
        return from.get(key).getAsDouble() + f * (to.get(key).getAsDouble() - from.get(key).getAsDouble());
    }

    /** Stores a fix in time order; without a speed, it is the distance from the fix before over the time between. */
    public synchronized Fix add(int vehicleId, long time, double lat, double lon, Double speed, String street) {
        List<Fix> list = fixes.get(vehicleId);
        int at = list.size();
        while (at > 0 && list.get(at - 1).time > time) at--;
        if (speed == null) {
            Fix before = at > 0 ? list.get(at - 1) : null;
            speed = before == null || before.time == time ? 0
                    : distanceKm(before.lat, before.lon, lat, lon) / ((time - before.time) / 3_600_000.0);
        }
        Fix fix = new Fix(++lastFixId, time, lat, lon, speed, street);
        list.add(at, fix);
        return fix;
    }

    public synchronized List<Integer> vehicleIds() {
        return new ArrayList<>(vehicles.keySet());
    }

    /** The newest fix of the vehicle, or null. */
    public synchronized Fix lastFix(int vehicleId) {
        drive();
        List<Fix> list = fixes.get(vehicleId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** As TAVehicleData with the vehicle's fixes from..to (epoch ms, both inclusive), or null for an unknown vehicle. */
    public synchronized JsonObject vehicleData(int vehicleId, long from, long to) {
        if (!vehicles.containsKey(vehicleId)) return null;
        drive();
        List<Fix> chosen = new ArrayList<>();
        for (Fix fix : fixes.get(vehicleId)) {
            if (fix.time >= from && fix.time <= to) chosen.add(fix);
        }
        return vehicleData(vehicleId, chosen);
    }

    synchronized JsonObject vehicleData(int vehicleId, List<Fix> chosen) {
        JsonObject vehicle = vehicles.get(vehicleId);
        JsonObject json = new JsonObject();
        json.addProperty("ID_VEHICLE", vehicleId);
        json.add("RZ", vehicle.get("RZ"));
        json.add("GroupColors", vehicle.get("GroupColors"));
        json.add("ROM", vehicle.get("ROM"));
        json.addProperty("IsLastPositionEver", !chosen.isEmpty() && chosen.get(chosen.size() - 1) == lastFix(vehicleId));
        JsonArray gps = new JsonArray();
        for (Fix fix : chosen) gps.add(fix.toJson());
        json.add("GPSData", gps);
        return json;
    }

    /** The street of the route point nearest to the position. */
    synchronized String streetAt(double lat, double lon) {
        String street = "";
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, JsonElement> route : seed.getAsJsonObject("routes").entrySet()) {
            for (JsonElement p : route.getValue().getAsJsonArray()) {
                JsonObject point = p.getAsJsonObject();
                double d = distanceKm(lat, lon, point.get("lat").getAsDouble(), point.get("lon").getAsDouble());
                if (d < best) {
                    best = d;
                    street = point.get("street").getAsString();
                }
            }
        }
        return street;
    }

    @Override
    public Response handle(Request request) throws Exception {
        if (!request.path.endsWith("/stubvehiclepositions/addfix")) return null;
        if (!"POST".equals(request.method)) return Response.error(405, "POST only");
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        int id = body.get("ID_VEHICLE").getAsInt();
        if (!vehicles.containsKey(id)) return Response.error(404, "No vehicle " + id);
        double lat = body.get("Lat").getAsDouble(), lon = body.get("Long").getAsDouble();
        long time = body.has("DateString") ? parse(body.get("DateString").getAsString(), WITH_SECONDS) : System.currentTimeMillis();
        Fix fix = add(id, time, lat, lon, body.has("Speed") ? body.get("Speed").getAsDouble() : null,
                body.has("Street") ? body.get("Street").getAsString() : streetAt(lat, lon));
        List<Fix> one = new ArrayList<>();
        one.add(fix);
        JsonArray pushed = new JsonArray();
        pushed.add(vehicleData(id, one));
        server.classicSignalR.push("PositionSenderHub", "SendData",
                c -> ((Set<?>) c.state.getOrDefault("vehicles", new TreeSet<>())).contains(id), pushed.toString());
        return Response.json(200, pushed);
    }

    /** The ids of a hub registration: "12,7" (or "" for none). */
    public static Set<Integer> ids(String csv) {
        Set<Integer> ids = new TreeSet<>();
        for (String id : csv.split(",")) if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
        return ids;
    }

    public static String format(long time, DateTimeFormatter formatter) {
        return formatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()));
    }

    public static long parse(String text, DateTimeFormatter formatter) {
        return LocalDateTime.parse(text, formatter).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
