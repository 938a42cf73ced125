// Stand-in of the defects module's part of the backend (not the real server): the action catalogue,
// today's waste collections and works, passport containers, and the uploads of defects and their
// photos, computed from the "defects" part of data.json. Uploads are kept in memory, deduplicated
// by Guid, and listed by GET .../defects/uploadedDefects (the stand-in's own read-back for checks).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefectsApi implements StubServer.Api {

    private static final String DEFECTS = "/api/protankmobile/defects/";
    private static final String CONTAINERS = "/api/nearbycontainers/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d.M.yyyy");

    private final StubServer server;
    private final JsonObject seed;
    /** Uploaded defects by Guid, in upload order; their photos under "Photos". */
    private final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    /** Photo bytes by defect id, in upload order. */
    private final Map<Integer, List<byte[]>> photos = new LinkedHashMap<>();

    public DefectsApi(StubServer server) {
        this.server = server;
        this.seed = server.data.getAsJsonObject("defects");
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws Exception {
        String prefix = request.path.contains(DEFECTS) ? DEFECTS : request.path.contains(CONTAINERS) ? CONTAINERS : null;
        if (prefix == null) return null;
        String name = request.path.substring(request.path.indexOf(prefix) + prefix.length());
        if (name.startsWith("containerphoto/")) {
            // the container's last photo, fetched by the app without a token
            return containerPhoto(Integer.parseInt(name.substring("containerphoto/".length())));
        }
        if (server.openId.userOfBearer(request.header("Authorization")) == null) return StubServer.Response.error(401, "Unauthorized");
        synchronized (this) {
            switch (request.method + " " + name) {
                case "GET getdefectactions": return StubServer.Response.json(200, catalogue());
                case "GET getactivel11collection": return StubServer.Response.json(200, collections(types(request, "collectionTypeId")));
                case "GET getactivel11collectionbytypes": return StubServer.Response.json(200, collections(types(request, "collectionTypeIds")));
                case "GET getactivel12works": return StubServer.Response.json(200, works());
                case "POST uploaddefects": return StubServer.Response.json(200, upload(JsonParser.parseString(request.body).getAsJsonArray()));
                case "POST uploaddefect": {
                    JsonArray one = new JsonArray();
                    one.add(JsonParser.parseString(request.body));
                    return StubServer.Response.json(200, upload(one).get(0));
                }
                case "POST uploadphoto": return uploadPhoto(request);
                case "GET uploadeddefects": return StubServer.Response.json(200, new ArrayList<>(uploads.values()));
                case "GET getcontainerattributescodebooks": return StubServer.Response.json(200, codeBooks());
                case "POST findnearbycontainers":
                case "POST findcontainersbynumber": return StubServer.Response.json(200, containers(request));
                default: return StubServer.Response.error(404, "No endpoint " + request.method + " " + request.path);
            }
        }
    }

    // ------------------------------------------------------------------------------- catalogue

    /** The actions with their items, list values, configurations and item types, as the app reads them. */
    private JsonObject catalogue() {
        JsonObject types = seed.getAsJsonObject("itemTypes");
        JsonArray actions = new JsonArray();
        for (JsonElement a : seed.getAsJsonArray("actions")) {
            JsonObject seedAction = a.getAsJsonObject();
            JsonObject action = new JsonObject();
            int idAction = seedAction.get("IdAction").getAsInt();
            for (String key : new String[]{"IdAction", "SystemName", "DisplayText", "Order"}) action.add(key, seedAction.get(key));
            action.addProperty("Note", "");
            JsonArray items = new JsonArray();
            int order = 0;
            for (JsonElement i : seedAction.getAsJsonArray("items")) {
                JsonObject seedItem = i.getAsJsonObject();
                int id = seedItem.get("IdActionItem").getAsInt();
                int type = seedItem.get("Type").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("IdActionItem", id);
                item.addProperty("IdAction", idAction);
                item.add("Name", seedItem.get("Name"));
                item.addProperty("IdActionItemType", type);
                item.addProperty("Order", ++order);
                JsonArray values = new JsonArray();
                if (seedItem.has("Values")) {
                    int n = 0;
                    for (JsonElement v : seedItem.getAsJsonArray("Values")) {
                        JsonObject value = new JsonObject();
                        value.addProperty("IdActionItemListValue", id * 100 + ++n);
                        value.addProperty("IdActionItem", id);
                        value.add("Value", v);
                        value.addProperty("ShowIfAlreadyUsed", seedItem.has("UsedOnce") && seedItem.getAsJsonArray("UsedOnce").contains(v));
                        value.addProperty("AlreadyUsed", false);
                        value.addProperty("Order", n);
                        JsonObject old = seedItem.getAsJsonObject("OldIds");
                        value.addProperty("IdOldListValue", old != null && old.has(v.getAsString()) ? old.get(v.getAsString()).getAsInt() : 0);
                        values.add(value);
                    }
                }
                item.add("DefActionItemListValues", values);
                JsonArray configs = new JsonArray();
                if (seedItem.has("Config")) {
                    int n = 0;
                    for (Map.Entry<String, JsonElement> c : seedItem.getAsJsonObject("Config").entrySet()) {
                        JsonObject config = new JsonObject();
                        config.addProperty("IdActionItemConfiguration", id * 100 + ++n);
                        config.addProperty("IdActionItem", id);
                        config.addProperty("SystemName", c.getKey());
                        config.add("Value", c.getValue());
                        configs.add(config);
                    }
                }
                item.add("DefActionItemConfigurations", configs);
                JsonObject itemType = new JsonObject();
                itemType.addProperty("IdActionItemType", type);
                itemType.addProperty("SystemName", "Type" + type);
                itemType.add("DefaultItemName", types.get(String.valueOf(type)));
                itemType.add("DefActionItemTypeAttributes", new JsonArray());
                item.add("DefActionItemType_2", itemType);
                items.add(item);
            }
            action.add("DefActionItems", items);
            actions.add(action);
        }
        JsonObject result = new JsonObject();
        result.add("DefActions", actions);
        result.add("L11CollectionsDto", new JsonArray());
        return result;
    }

    // --------------------------------------------------------------------- collections, works

    /** The values of a query parameter that may repeat (collectionTypeIds=1&collectionTypeIds=2); null when absent. */
    private static List<Integer> types(StubServer.Request request, String parameter) throws Exception {
        String query = request.exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        List<Integer> ids = new ArrayList<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(parameter)) ids.add(Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8")));
        }
        return ids.isEmpty() ? null : ids;
    }

    /** Today's collections of the given types (all when null), by number, with their places. */
    private JsonArray collections(List<Integer> typeIds) {
        String today = LocalDate.now().format(DAY);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonArray("collections")) {
            JsonObject seedCollection = c.getAsJsonObject();
            if (typeIds != null && !typeIds.contains(seedCollection.get("ID_COLLECTION_TYPE").getAsInt())) continue;
            JsonObject collection = seedCollection.deepCopy();
            JsonArray places = (JsonArray) collection.remove("places");
            collection.addProperty("CollectionDate", today + " 0:00");
            collection.addProperty("WatchFrom", today + " 6:00");
            collection.addProperty("WatchTo", today + " 22:00");
            for (JsonElement place : places) {
                place.getAsJsonObject().add("ID_COLLECTION", collection.get("ID_COLLECTION"));
                place.getAsJsonObject().add("ID_COLLECTION_PLACE_ORIGINAL", place.getAsJsonObject().get("ID_COLLECTION_PLACE"));
            }
            collection.add("L11CollectionPlaces", places);
            found.add(collection);
        }
        found.sort(Comparator.comparing(c -> c.get("CollectionNumber").getAsString()));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    /** The works running today; their dates are day offsets from today in the seed. */
    private JsonArray works() {
        JsonArray result = new JsonArray();
        for (JsonElement w : seed.getAsJsonArray("works")) {
            JsonObject work = w.getAsJsonObject().deepCopy();
            LocalDate start = LocalDate.now().plusDays(work.get("StartDate").getAsInt());
            LocalDate end = LocalDate.now().plusDays(work.get("EndDate").getAsInt());
            if (start.isAfter(LocalDate.now()) || end.isBefore(LocalDate.now())) continue;
            work.addProperty("StartDate", start.format(DAY) + " 0:00");
            work.addProperty("EndDate", end.format(DAY) + " 23:59");
            result.add(work);
        }
        return result;
    }

    // ------------------------------------------------------------------------------- uploads

    /** Stores the defects (a Guid sent again keeps its first id) and answers their ids in order. */
    private JsonArray upload(JsonArray defects) {
        JsonArray ids = new JsonArray();
        for (JsonElement d : defects) {
            JsonObject defect = d.getAsJsonObject();
            String guid = defect.get("Guid").getAsString();
            JsonObject stored = uploads.get(guid);
            if (stored == null) {
                stored = defect.deepCopy();
                stored.addProperty("DefectId", 1000 + uploads.size() + 1);
                stored.add("Photos", new JsonArray());
                uploads.put(guid, stored);
            }
            ids.add(stored.get("DefectId"));
        }
        return ids;
    }

    /** multipart: defectId, createdDateTimeString, appVersion (JSON strings) and the file photoData. */
    private StubServer.Response uploadPhoto(StubServer.Request request) throws Exception {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] data = null;
        // the server reads multipart bodies as ISO-8859-1: one char a byte
        for (String part : request.body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (name.group(1).equals("photoData")) data = content.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name.group(1), JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsString());
        }
        int defectId = Integer.parseInt(fields.get("defectId"));
        JsonObject defect = uploads.values().stream().filter(d -> d.get("DefectId").getAsInt() == defectId).findFirst().orElse(null);
        if (defect == null || data == null || data.length == 0) return StubServer.Response.json(200, 0);
        photos.computeIfAbsent(defectId, k -> new ArrayList<>()).add(data);
        JsonObject photo = new JsonObject();
        photo.addProperty("CreatedDateTimeString", fields.get("createdDateTimeString"));
        photo.addProperty("Length", data.length);
        photo.addProperty("Jpeg", data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8);
        defect.getAsJsonArray("Photos").add(photo);
        return StubServer.Response.json(200, 1);
    }

    // ---------------------------------------------------------------------------- containers

    private JsonObject codeBooks() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> book : seed.getAsJsonObject("codeBooks").entrySet()) {
            JsonArray entries = new JsonArray();
            int id = 0;
            for (JsonElement name : book.getValue().getAsJsonArray()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("ID", ++id);
                entry.add("Name", name);
                entries.add(entry);
            }
            result.add(book.getKey(), entries);
        }
        return result;
    }

    /**
     * FindNearbyContainers: the containers of the body's usage id, nearest to its point first;
     * FindContainersByNumber: those whose identifier or number contains containerNumber.
     */
    private JsonArray containers(StubServer.Request request) {
        JsonObject at = JsonParser.parseString(request.body).getAsJsonObject();
        double lat = at.get("Latitude").getAsDouble(), lon = at.get("Longitude").getAsDouble();
        String number = request.query.get("containerNumber");
        String usage = request.query.containsKey("containerUsageId") ? request.query.get("containerUsageId") : at.get("ContainerUsageId").getAsString();
        String base = "http://" + request.header("Host") + request.exchange.getRequestURI().getPath().replaceAll("/+", "/");
        base = base.substring(0, base.toLowerCase().indexOf(CONTAINERS) + CONTAINERS.length());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : seed.getAsJsonArray("containers")) {
            JsonObject s = c.getAsJsonObject();
            if (!s.get("ContainerUsageId").getAsString().equals(usage)) continue;
            if (number != null && !(s.get("UserIdentifier").getAsString() + " " + s.get("DescriptiveNumber").getAsString()
                    + " " + (s.has("PublicLightingNumber") ? s.get("PublicLightingNumber").getAsString() : "")).toLowerCase().contains(number.toLowerCase())) continue;
            found.add(container(s, base));
        }
        found.sort(Comparator.comparingDouble(c -> Math.hypot(c.get("Latitude").getAsDouble() - lat,
                (c.get("Longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)))));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    private JsonObject container(JsonObject s, String base) {
        JsonObject books = codeBooks();
        JsonObject c = new JsonObject();
        for (String key : new String[]{"Id", "UserIdentifier", "DescriptiveNumber", "PublicLightingNumber", "Latitude", "Longitude",
                "Name", "Street", "OrientationNumber", "UsualFrequency"}) {
            if (s.has(key)) c.add(key, s.get(key));
        }
        c.addProperty("Name2", s.get("Street").getAsString() + " " + s.get("DescriptiveNumber").getAsString() + "/" + s.get("OrientationNumber").getAsString());
        c.addProperty("Name3", s.get("UserIdentifier").getAsString());
        c.addProperty("Place", "Praha");
        JsonObject values = new JsonObject();
        String[][] attributes = {{"Construction", "Constructions", "Konstrukce"}, {"PlacementType", "PlacementTypes", "Umístění"},
                {"Volume", "Volumes", "Objem"}, {"State", "States", "Stav"}, {"Owner", "Owners", "Vlastník"}, {"Orderer", "Orderers", "Objednatel"}};
        for (String[] a : attributes) {
            int id = s.get(a[0]).getAsInt();
            c.addProperty("Container" + a[0] + "Id", id);
            values.add(a[2], books.getAsJsonArray(a[1]).get(id - 1).getAsJsonObject().get("Name"));
        }
        c.add("ContainerAttributesValues", values);
        int id = s.get("Id").getAsInt();
        c.addProperty("HasDefectReported", !defectsOn(id).isEmpty());
        if (latestPhoto(id) != null) c.addProperty("LatestPhotoUrl", base + "ContainerPhoto/" + id);
        return c;
    }

    /** The uploaded defects whose passport-container value (item type 24) is this container. */
    private List<JsonObject> defectsOn(int containerId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject d : uploads.values()) {
            for (JsonElement v : d.getAsJsonArray("DefectValues")) {
                JsonObject value = v.getAsJsonObject();
                if (value.get("ActionItemTypeId").getAsInt() == 24 && value.has("Value") && !value.get("Value").isJsonNull()
                        && value.get("Value").getAsString().equals(String.valueOf(containerId))) result.add(d);
            }
        }
        return result;
    }

    private byte[] latestPhoto(int containerId) {
        byte[] latest = null;
        for (JsonObject d : defectsOn(containerId)) {
            List<byte[]> list = photos.get(d.get("DefectId").getAsInt());
            if (list != null && !list.isEmpty()) latest = list.get(list.size() - 1);
        }
        return latest;
    }

    private synchronized StubServer.Response containerPhoto(int containerId) {
        byte[] bytes = latestPhoto(containerId);
        return bytes == null ? StubServer.Response.error(404, "No photo") : new StubServer.Response(200, "image/jpeg", bytes);
    }
}
