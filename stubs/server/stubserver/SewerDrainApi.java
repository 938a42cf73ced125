// Part of the stand-in server (not the real backend): the sewer-drain module's REST endpoints under
// "<module URL>/api/v4/" and its two ASP.NET Core SignalR hubs, on the "sewerDrains" part of the
// data file. Days in the data are relative to today ("day": 0 = today, times local); a drain's
// "addedMinutes" counts from its plan's start. Two small endpoints of the stand-in itself add a
// drain to a plan and a vehicle position, and push them to the connected clients:
//   POST <base>/api/v4/sewerDrains/stub/addSewerDrainToWorkPlan  {workPlanId, sewerDrainId, name, street, position, programName}
//   POST <base>/api/v4/sewerDrains/stub/addVehiclePosition       {vehicleId, latitude, longitude}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public class SewerDrainApi implements StubServer.Api {

    static final String PLAN_HUB = "signalr/v4/sewerDrainOnWorkPlanHub";
    static final String VEHICLE_HUB = "signalr/v4/sewerDrainsVehiclePositionHub";
    private static final String RIGHT = "CanSetSewerDrainServedOrUnserved";

    private final StubServer server;
    private final JsonObject data;
    /** Work plans and drains with their times made absolute; trajectory points {vehicleId, at, latitude, longitude}. */
    private final JsonArray plans = new JsonArray(), drains = new JsonArray();
    private final List<JsonObject> points = new ArrayList<>();

    public SewerDrainApi(StubServer server) {
        this.server = server;
        this.data = server.data.has("sewerDrains") ? server.data.getAsJsonObject("sewerDrains") : new JsonObject();
        LocalDate today = LocalDate.now();
        for (JsonElement e : array("workPlans")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            LocalDate day = today.plusDays(plan.remove("day").getAsLong());
            plan.addProperty("dateTimeFrom", at(day, plan.remove("from").getAsString()).toString());
            plan.addProperty("dateTimeTo", at(day, plan.remove("to").getAsString()).toString());
            plans.add(plan);
        }
        for (JsonElement e : array("drains")) {
            JsonObject drain = e.getAsJsonObject().deepCopy();
            Instant start = Instant.parse(plan(drain.get("workPlanId").getAsString()).get("dateTimeFrom").getAsString());
            drain.addProperty("addedToPlanAt", start.plusSeconds(60 * drain.remove("addedMinutes").getAsLong()).toString());
            if (!drain.has("servedActivities")) drain.add("servedActivities", new JsonArray());
            drain.addProperty("isServed", drain.getAsJsonArray("servedActivities").size() > 0);
            drains.add(drain);
        }
        for (JsonElement e : array("trajectories")) {
            JsonObject track = e.getAsJsonObject();
            LocalDate day = today.plusDays(track.get("day").getAsLong());
            for (JsonElement p : track.getAsJsonArray("points")) {
                JsonArray point = p.getAsJsonArray();
                addPoint(track.get("vehicleId").getAsString(), at(day, point.get(0).getAsString()), point.get(1).getAsDouble(), point.get(2).getAsDouble());
            }
        }
        // the plan hub has no client methods; the vehicle hub keeps each connection's vehicles (a new list replaces the old)
        server.coreSignalR.register(PLAN_HUB, (c, target, args) -> {
            throw new UnsupportedOperationException("No method " + target);
        });
        server.coreSignalR.register(VEHICLE_HUB, (c, target, args) -> {
            if (!target.equals("SubscribeVehiclePositionUpdate")) throw new UnsupportedOperationException("No method " + target);
            Set<String> ids = new HashSet<>();
            if (args.size() > 0 && args.get(0).isJsonArray()) {
                for (JsonElement id : args.get(0).getAsJsonArray()) if (!id.isJsonNull()) ids.add(id.getAsString());
            }
            c.state.put("vehicleIds", ids);
            return null;
        });
    }

    @Override
    public Response handle(Request request) throws Exception {
        int at = request.path.indexOf("/api/v4/");
        if (at < 0) return null;
        String endpoint = request.path.substring(at + "/api/v4/".length());
        boolean get = request.method.equals("GET"), post = request.method.equals("POST");
        if (!(get && endpoint.equals("permissions/getall")) && !(post && endpoint.equals("policy/getpolicybyclaims"))
                && !endpoint.startsWith("sewerdrains/")) return null;
        JsonObject user = server.openId.userOfBearer(request.header("Authorization"));
        if (user == null) return Response.error(401, "Unauthorized");
        synchronized (this) {
            if (get && endpoint.equals("permissions/getall")) {
                JsonArray result = new JsonArray();
                for (String name : rights(user.get("name").getAsString())) {
                    JsonObject permission = new JsonObject();
                    permission.addProperty("name", name);
                    result.add(permission);
                }
                return Response.json(200, result);
            }
            if (post && endpoint.equals("policy/getpolicybyclaims")) return policyByClaims(JsonParser.parseString(request.body).getAsJsonObject());
            if (get && endpoint.equals("sewerdrains/getservingactivities")) return Response.json(200, array("servingActivities"));
            if (get && endpoint.equals("sewerdrains/getworkplans")) return workPlans(request);
            if (get && endpoint.equals("sewerdrains/getsewerdrainsonworkplan")) {
                if (plan(request.query.get("id")) == null) return Response.error(404, "No work plan " + request.query.get("id"));
                return Response.json(200, drainsOf(request.query.get("id")));
            }
            if (get && endpoint.equals("sewerdrains/getvehicletrajectory")) return trajectory(request);
            if (post && endpoint.equals("sewerdrains/requestsetsewerdrainsservingactivities")) return setActivities(user, request);
            if (post && endpoint.equals("sewerdrains/stub/addsewerdraintoworkplan")) return addDrain(JsonParser.parseString(request.body).getAsJsonObject());
            if (post && endpoint.equals("sewerdrains/stub/addvehicleposition")) return addPosition(JsonParser.parseString(request.body).getAsJsonObject());
        }
        return Response.error(404, "No endpoint " + request.method + " " + request.path);
    }

    /** The old API: the policy of the user whose "sub" the claims name. */
    private Response policyByClaims(JsonObject body) {
        JsonArray subs = body.has("claims") ? body.getAsJsonObject("claims").getAsJsonArray("sub") : null;
        JsonArray permissions = new JsonArray();
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (subs == null || !subs.contains(user.get("sub"))) continue;
            for (String name : rights(user.get("name").getAsString())) {
                JsonObject permission = new JsonObject();
                permission.addProperty("name", name);
                permission.addProperty("value", "true");
                permissions.add(permission);
            }
        }
        JsonObject result = new JsonObject();
        result.add("roles", new JsonArray());
        result.add("permissions", permissions);
        return Response.json(200, result);
    }

    /** Plans that overlap [dateTimeFrom, dateTimeTo), with their drain counts. */
    private Response workPlans(Request request) {
        Instant from = instant(request.query.get("dateTimeFrom")), to = instant(request.query.get("dateTimeTo"));
        if (from == null || to == null) return Response.error(400, "dateTimeFrom and dateTimeTo are required");
        JsonArray result = new JsonArray();
        for (JsonElement e : plans) {
            JsonObject plan = e.getAsJsonObject();
            if (!Instant.parse(plan.get("dateTimeFrom").getAsString()).isBefore(to)
                    || !Instant.parse(plan.get("dateTimeTo").getAsString()).isAfter(from)) continue;
            plan = plan.deepCopy();
            JsonArray ofPlan = drainsOf(plan.get("id").getAsString());
            int served = 0;
            for (JsonElement d : ofPlan) if (d.getAsJsonObject().get("isServed").getAsBoolean()) served++;
            plan.addProperty("servedSewerDrainCount", served);
            plan.addProperty("totalSewerDrainCount", ofPlan.size());
            result.add(plan);
        }
        return Response.json(200, result);
    }

    /** The vehicle's positions in the window, in time order; the vehicle must belong to the plan. */
    private Response trajectory(Request request) {
        JsonObject plan = plan(request.query.get("workPlanId"));
        String vehicleId = request.query.get("vehicleId");
        Instant from = instant(request.query.get("dateTimeFrom")), to = instant(request.query.get("dateTimeTo"));
        if (plan == null || vehicleId == null || from == null || to == null) return Response.error(400, "workPlanId, vehicleId, dateTimeFrom and dateTimeTo are required");
        if (vehicleOf(plan, vehicleId) == null) return Response.error(404, "No vehicle " + vehicleId + " on plan " + plan.get("id").getAsString());
        JsonArray result = new JsonArray();
        for (JsonObject point : points) {
            Instant t = Instant.parse(point.get("at").getAsString());
            if (!point.get("vehicleId").getAsString().equals(vehicleId) || t.isBefore(from) || !t.isBefore(to)) continue;
            JsonObject position = new JsonObject();
            position.add("latitude", point.get("latitude"));
            position.add("longitude", point.get("longitude"));
            result.add(position);
        }
        return Response.json(200, result);
    }

    /** Replaces the drain's served activities with the list sent; the drain is served while the list holds any. */
    private Response setActivities(JsonObject user, Request request) {
        if (!rights(user.get("name").getAsString()).contains(RIGHT)) return Response.error(403, "Missing " + RIGHT);
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject drain = drain(body.get("workPlanId").getAsString(), body.get("sewerDrainId").getAsString());
        if (drain == null) return Response.error(404, "No such sewer drain on the work plan");
        JsonArray activities = body.has("activities") ? body.getAsJsonArray("activities") : new JsonArray();
        drain.add("servedActivities", activities.deepCopy());
        drain.addProperty("isServed", activities.size() > 0);
        drain.addProperty("workPlanUserIdentifier", user.get("name").getAsString());
        return new Response(200, "text/plain", new byte[0]);
    }

    /** Adds a drain to a plan (now) and pushes it to every client of the plan hub. */
    private Response addDrain(JsonObject body) {
        String planId = body.get("workPlanId").getAsString();
        if (plan(planId) == null) return Response.error(404, "No work plan " + planId);
        if (drain(planId, body.get("sewerDrainId").getAsString()) != null) return Response.error(409, "The drain is on the plan already");
        JsonObject drain = body.deepCopy();
        drain.add("servedActivities", new JsonArray());
        drain.addProperty("isServed", false);
        drain.addProperty("addedToPlanAt", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        drains.add(drain);
        JsonArray added = new JsonArray();
        added.add(drain);
        server.coreSignalR.push(PLAN_HUB, "OnSewerDrainsAddedToWorkPlan", null, planId, added);
        return Response.json(200, drain);
    }

    /** Adds a vehicle position (now) and pushes it to the clients that subscribed to the vehicle. */
    @SuppressWarnings("unchecked")
    private Response addPosition(JsonObject body) {
        String vehicleId = body.get("vehicleId").getAsString();
        double latitude = body.get("latitude").getAsDouble(), longitude = body.get("longitude").getAsDouble();
        addPoint(vehicleId, Instant.now(), latitude, longitude);
        JsonObject position = new JsonObject();
        position.addProperty("latitude", latitude);
        position.addProperty("longitude", longitude);
        int clients = server.coreSignalR.push(VEHICLE_HUB, "VehiclePositionUpdate",
                c -> ((Set<String>) c.state.getOrDefault("vehicleIds", new HashSet<String>())).contains(vehicleId), vehicleId, position);
        JsonObject result = new JsonObject();
        result.addProperty("clients", clients);
        return Response.json(200, result);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonArray array(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private List<String> rights(String userName) {
        List<String> names = new ArrayList<>();
        JsonObject all = data.has("permissions") ? data.getAsJsonObject("permissions") : new JsonObject();
        if (all.has(userName)) for (JsonElement name : all.getAsJsonArray(userName)) names.add(name.getAsString());
        return names;
    }

    private JsonObject plan(String id) {
        for (JsonElement e : plans) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject vehicleOf(JsonObject plan, String vehicleId) {
        if (!plan.has("vehiclesAndDrivers")) return null;
        for (JsonElement v : plan.getAsJsonArray("vehiclesAndDrivers")) {
            JsonObject vehicle = v.getAsJsonObject();
            if (vehicle.has("vehicleId") && vehicle.get("vehicleId").getAsString().equals(vehicleId)) return vehicle;
        }
        return null;
    }

    private JsonArray drainsOf(String planId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : drains) if (e.getAsJsonObject().get("workPlanId").getAsString().equals(planId)) result.add(e);
        return result;
    }

    private JsonObject drain(String planId, String drainId) {
        for (JsonElement e : drainsOf(planId)) if (e.getAsJsonObject().get("sewerDrainId").getAsString().equals(drainId)) return e.getAsJsonObject();
        return null;
    }

    private void addPoint(String vehicleId, Instant at, double latitude, double longitude) {
        JsonObject point = new JsonObject();
        point.addProperty("vehicleId", vehicleId);
        point.addProperty("at", at.toString());
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        int i = points.size();
        while (i > 0 && Instant.parse(points.get(i - 1).get("at").getAsString()).isAfter(at)) i--;
        points.add(i, point);
    }

    private static Instant at(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant();
    }

    /** An ISO date-time with an offset or "Z"; one without is taken as UTC. */
    private static Instant instant(String text) {
        if (text == null) return null;
        try {
            return OffsetDateTime.parse(text.trim()).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(text.trim()).toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }
}
