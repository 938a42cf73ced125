// Part of the stand-in server (not the real backend): the traffic analysis endpoints under
// <module URL>/Api/ProtankMobile/trafficAnalysis/, on the vehicles and fixes of VehiclePositions.
// 401 without a valid bearer token, 403 for a user without the module (502).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class TrafficAnalysisApi implements StubServer.Api {

    private static final String PATH = "/api/protankmobile/trafficanalysis/";
    private final StubServer server;

    TrafficAnalysisApi(StubServer server) {
        this.server = server;
    }

    @Override
    public Response handle(Request request) {
        int at = request.path.indexOf(PATH);
        if (at < 0) return null;
        JsonObject user = server.openId.userOfBearer(request.header("Authorization"));
        if (user == null) return Response.error(401, "Unauthorized");
        if (!user.getAsJsonArray("modules").contains(new JsonPrimitive(502))) return Response.error(403, "Forbidden");
        switch (request.path.substring(at + PATH.length())) {
            case "getvehiclesdata":
                return Response.json(200, vehiclesTable());
            case "getvehiclesonlinedata":
                return onlineData(request.query);
            default:
                return Response.error(404, "No endpoint " + request.path);
        }
    }

    /** [VehicleTable]: each vehicle with the time and street of its newest fix. */
    private JsonArray vehiclesTable() {
        VehiclePositions positions = server.vehiclePositions;
        JsonArray table = new JsonArray();
        for (int id : positions.vehicleIds()) {
            JsonObject row = positions.vehicleData(id, 0, -1);
            row.remove("GPSData");
            VehiclePositions.Fix last = positions.lastFix(id);
            if (last != null) {
                row.addProperty("LastOnlineDataDateString", VehiclePositions.format(last.time, VehiclePositions.WITH_SECONDS));
                row.addProperty("LastOnlineDataDateMilliseconds", last.time);
                row.addProperty("LastGeoPosition", last.street);
            }
            table.add(row);
        }
        return table;
    }

    /** [TAVehicleData] of the asked vehicles with their fixes from dateTimeFrom to the end of the minute dateTimeTo. */
    private Response onlineData(Map<String, String> query) {
        JsonArray ids;
        long from, to;
        try {
            ids = JsonParser.parseString(query.get("vehicleIdsJson")).getAsJsonArray();
            from = VehiclePositions.parse(query.get("dateTimeFrom"), VehiclePositions.WITHOUT_SECONDS);
            to = VehiclePositions.parse(query.get("dateTimeTo"), VehiclePositions.WITHOUT_SECONDS) + 59_999;
        } catch (RuntimeException e) {
            return Response.error(400, "vehicleIdsJson, dateTimeFrom, dateTimeTo (d.M.yyyy H:mm) expected: " + e.getMessage());
        }
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject vehicle = server.vehiclePositions.vehicleData(id.getAsInt(), from, to);
            if (vehicle != null) result.add(vehicle);
        }
        return Response.json(200, result);
    }
}
