// Part of the stand-in server (not the real backend): the trash collection endpoints under
// <module URL>/Api/ProtankMobile/waste/ and the classic hubs L11Hub and CollectionHub. Seeded from
// data.json "trashCollection": collections of module 216 or 217 on a day relative to today, each
// with the places and containers of its route ("Collected" overrides the served state) and the GPS
// fixes of its vehicle (VehiclePositions) within its watch window. 401 without a valid bearer
// token, 403 for a user without the module. A change posted to POST <base>/StubTrashCollection/Change
// ({CollectionId, Containers: [{ContainerGroupId, IsCollected, IsManualServed}], DriverName}) is
// stored and pushed to the connections that registered the collection with RegisterCollections:
// CollectionHub SendData with the changed containers, L11Hub CollectionChanged with the whole data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class TrashCollectionApi implements StubServer.Api {

    private static final String PATH = "/api/protankmobile/waste/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d.M.yyyy");
    private final StubServer server;
    /** ID_COLLECTION -> the collection of the data file with its own copy of the route's places. */
    private final Map<Integer, JsonObject> collections = new LinkedHashMap<>();

    TrashCollectionApi(StubServer server) {
        this.server = server;
        JsonObject seed = server.data.getAsJsonObject("trashCollection");
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            JsonObject collection = e.getAsJsonObject().deepCopy();
            JsonArray places = seed.getAsJsonObject("routes").getAsJsonArray(collection.get("Route").getAsString()).deepCopy();
            for (JsonObject container : containers(places)) {
                if (collection.has("Collected")) {
                    container.addProperty("IsCollected", collection.getAsJsonArray("Collected").contains(container.get("ID_CONTAINER_GROUP")));
                }
                for (String key : new String[]{"ContractChangedDiffDays", "SeasonChangedDiffDays"}) {
                    if (!container.has(key)) container.addProperty(key, -1);
                }
                if (!container.has("ContainerCount")) container.addProperty("ContainerCount", 1);
            }
            collection.add("Places", places);
            collections.put(collection.get("ID_COLLECTION").getAsInt(), collection);
        }
        for (String hub : new String[]{"L11Hub", "CollectionHub"}) {
            server.classicSignalR.register(hub, (connection, method, args) -> {
                if (!method.equalsIgnoreCase("RegisterCollections")) throw new IllegalArgumentException("No method " + method);
                connection.state.put(hub, VehiclePositions.ids(args.get(0).getAsString()));
                return null;
            });
        }
    }

    @Override
    public synchronized Response handle(Request request) {
        if (request.path.endsWith("/stubtrashcollection/change")) return change(JsonParser.parseString(request.body).getAsJsonObject());
        int at = request.path.indexOf(PATH);
        if (at < 0) return null;
        JsonObject user = server.openId.userOfBearer(request.header("Authorization"));
        if (user == null) return Response.error(401, "Unauthorized");
        String op = request.path.substring(at + PATH.length());
        if (op.equals("getcollections")) {
            int moduleId = Integer.parseInt(request.query.get("moduleId"));
            if (!user.getAsJsonArray("modules").contains(new JsonPrimitive(moduleId))) return Response.error(403, "Forbidden");
            LocalDate date = LocalDateTime.parse(request.query.get("date"), VehiclePositions.WITHOUT_SECONDS).toLocalDate();
            long day = ChronoUnit.DAYS.between(LocalDate.now(), date);
            JsonArray result = new JsonArray();
            for (JsonObject c : collections.values()) {
                if (c.get("ModuleId").getAsInt() == moduleId && c.get("Day").getAsLong() == day) result.add(collection(c));
            }
            return Response.json(200, result);
        }
        JsonObject c = collections.get(Integer.valueOf(request.query.getOrDefault("collectionId", "0")));
        if (c == null) return Response.error(404, "No collection " + request.query.get("collectionId"));
        if (!user.getAsJsonArray("modules").contains(c.get("ModuleId"))) return Response.error(403, "Forbidden");
        switch (op) {
            case "getcollectiondata":
                return Response.json(200, data(c));
            case "getreferencedcollections":
                return Response.json(200, referenced(c));
            default:
                return Response.error(404, "No endpoint " + request.path);
        }
    }

    /** As Collection: the collection with its counts, vehicle plate and times of its day. */
    private JsonObject collection(JsonObject c) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"ID_COLLECTION", "CollectionNumber", "ID_VEHICLE", "ID_DRIVER", "DriverName"}) result.add(key, c.get(key));
        result.addProperty("CollectionDate", day(c));
        result.add("VehicleRZ", vehicle(c).get("RZ"));
        int served = 0, partially = 0, containers = 0, servedContainers = 0, added = 0;
        for (JsonElement p : c.getAsJsonArray("Places")) {
            int placeServed = 0, placeAll = 0;
            for (JsonElement k : p.getAsJsonObject().getAsJsonArray("Containers")) {
                JsonObject container = k.getAsJsonObject();
                placeAll++;
                if (served(container)) placeServed++;
                if (isAdded(container)) {
                    added += container.get("ContainerCount").getAsInt();
                } else {
                    containers += container.get("ContainerCount").getAsInt();
                    if (served(container)) servedContainers += container.get("ContainerCount").getAsInt();
                }
            }
            if (placeServed == placeAll) served++;
            else if (placeServed > 0) partially++;
        }
        result.addProperty("TotalStreets", c.getAsJsonArray("Places").size());
        result.addProperty("TotalServedStreets", served);
        result.addProperty("TotalPartialyServedStreets", partially);
        result.addProperty("TotalContainers", containers);
        result.addProperty("TotalServedContainers", servedContainers);
        result.addProperty("TotalAddedContainers", added);
        for (String key : new String[]{"Assistant1Name", "Assistant2Name", "Assistant3Name", "StartedParkingRealTime", "FinishedParkingRealTime"}) {
            result.addProperty(key, "");
        }
        result.addProperty("WatchFrom", day(c) + " " + c.get("WatchFrom").getAsString());
        result.addProperty("WatchTo", day(c) + " " + c.get("WatchTo").getAsString());
        result.add("PlannedStartDateTime", result.get("WatchFrom"));
        result.add("PlannedEndDateTime", result.get("WatchTo"));
        return result;
    }

    /** As CollectionData: its vehicle with the fixes of the watch window, and its places. */
    private JsonObject data(JsonObject c) {
        JsonObject vehicle = server.vehiclePositions.vehicleData(c.get("ID_VEHICLE").getAsInt(), time(c, "WatchFrom"), time(c, "WatchTo"));
        vehicle.add("DriverName", c.get("DriverName"));
        vehicle.addProperty("IsPrimary", true);
        JsonArray vehicles = new JsonArray();
        vehicles.add(vehicle);
        JsonArray places = c.getAsJsonArray("Places").deepCopy();
        for (JsonObject container : containers(places)) {
            container.addProperty("CollectedDateString", served(container) ? day(c) + " " + container.get("CollectedTime").getAsString() : "");
        }
        JsonObject result = new JsonObject();
        result.add("CollectionId", c.get("ID_COLLECTION"));
        result.add("CollectionNumber", c.get("CollectionNumber"));
        result.add("Vehicle", vehicles);
        result.add("Places", places);
        return result;
    }

    /** [L11ReferencedCollection]: the earlier runs of the same route in the same module, newest first. */
    private JsonArray referenced(JsonObject c) {
        List<JsonObject> earlier = new ArrayList<>();
        for (JsonObject other : collections.values()) {
            if (other.get("Route").equals(c.get("Route")) && other.get("ModuleId").equals(c.get("ModuleId"))
                    && other.get("Day").getAsInt() < c.get("Day").getAsInt()) earlier.add(other);
        }
        earlier.sort((a, b) -> b.get("Day").getAsInt() - a.get("Day").getAsInt());
        JsonArray result = new JsonArray();
        for (JsonObject other : earlier) {
            JsonObject counts = collection(other);
            int all = counts.get("TotalContainers").getAsInt(), collected = counts.get("TotalServedContainers").getAsInt();
            JsonObject r = new JsonObject();
            r.add("collectionId", other.get("ID_COLLECTION"));
            r.add("collectionNumber", other.get("CollectionNumber"));
            r.addProperty("dateForDisplay", day(other));
            r.addProperty("dateForSort", date(other).toString());
            r.add("rz", counts.get("VehicleRZ"));
            r.add("driverName", other.get("DriverName"));
            r.addProperty("containersCount", all);
            r.addProperty("collectedCount", collected);
            r.addProperty("collectedPercentageInt", all == 0 ? 0 : collected * 100 / all);
            result.add(r);
        }
        return result;
    }

    /** Stores the change and pushes it to the connections registered for the collection. */
    private Response change(JsonObject change) {
        int id = change.get("CollectionId").getAsInt();
        JsonObject c = collections.get(id);
        if (c == null) return Response.error(404, "No collection " + id);
        if (change.has("DriverName")) c.add("DriverName", change.get("DriverName"));
        JsonArray states = new JsonArray();
        for (JsonElement e : change.has("Containers") ? change.getAsJsonArray("Containers") : new JsonArray()) {
            JsonObject state = e.getAsJsonObject();
            for (JsonObject container : containers(c.getAsJsonArray("Places"))) {
                if (!container.get("ID_CONTAINER_GROUP").equals(state.get("ContainerGroupId"))) continue;
                container.add("IsCollected", state.get("IsCollected"));
                if (state.has("IsManualServed")) container.add("IsManualServed", state.get("IsManualServed"));
                String now = VehiclePositions.format(System.currentTimeMillis(), VehiclePositions.WITHOUT_SECONDS);
                container.addProperty("CollectedTime", now.substring(now.indexOf(' ') + 1));
                JsonObject pushed = new JsonObject();
                pushed.add("ContainerGroupId", container.get("ID_CONTAINER_GROUP"));
                pushed.addProperty("CollectionId", id);
                pushed.addProperty("IsCollected", container.has("IsCollected") && container.get("IsCollected").getAsBoolean());
                pushed.addProperty("IsManualServed", container.has("IsManualServed") && container.get("IsManualServed").getAsBoolean());
                pushed.addProperty("CollectedDateTimeString", served(container) ? now : "");
                states.add(pushed);
            }
        }
        int pushes = states.size() == 0 ? 0 : server.classicSignalR.push("CollectionHub", "SendData", registered("CollectionHub", id), states.toString());
        pushes += server.classicSignalR.push("L11Hub", "CollectionChanged", registered("L11Hub", id), data(c).toString());
        JsonObject result = new JsonObject();
        result.addProperty("Pushes", pushes);
        return Response.json(200, result);
    }

    private static java.util.function.Predicate<ClassicSignalR.Connection> registered(String hub, int collectionId) {
        return connection -> ((Set<?>) connection.state.getOrDefault(hub, new TreeSet<>())).contains(collectionId);
    }

    private JsonObject vehicle(JsonObject c) {
        return server.vehiclePositions.vehicleData(c.get("ID_VEHICLE").getAsInt(), 0, -1);
    }

    private static List<JsonObject> containers(JsonArray places) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement p : places) {
            for (JsonElement k : p.getAsJsonObject().getAsJsonArray("Containers")) result.add(k.getAsJsonObject());
        }
        return result;
    }

    private static boolean served(JsonObject container) {
        return (container.has("IsCollected") && container.get("IsCollected").getAsBoolean())
                || (container.has("IsManualServed") && container.get("IsManualServed").getAsBoolean());
    }

    /** A container found by bar code or RFID (import groups 202-205) is one added to the plan. */
    private static boolean isAdded(JsonObject container) {
        int group = container.has("ImportSourceGroup") ? container.get("ImportSourceGroup").getAsInt() : 0;
        return group >= 202 && group <= 205;
    }

    private static LocalDate date(JsonObject c) {
        return LocalDate.now().plusDays(c.get("Day").getAsLong());
    }

    private static String day(JsonObject c) {
        return DAY.format(date(c));
    }

    private static long time(JsonObject c, String key) {
        return VehiclePositions.parse(day(c) + " " + c.get(key).getAsString(), VehiclePositions.WITHOUT_SECONDS)
                + (key.equals("WatchTo") ? 59_999 : 0);
    }
}
