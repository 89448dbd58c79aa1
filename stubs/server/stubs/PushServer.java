package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push server the push SDK (com.pelvavia.android) talks to, under the base url that
 * HttpParams reads from the system property "pelvavia.push.url":
 * <pre>
 * POST   /devices                      register {"udid",..} -> {"token","isNew","userVars","tags"}
 * POST   /devices/{token}/tags         add the tags of a JSON array
 * DELETE /devices/{token}/tags         remove them
 * PATCH  /devices/{token}/userVars     merge a JSON object (also POST + X-HTTP-Method-Override: PATCH)
 * POST   /devices/{token}/locations    {"appIds":[..],"locations":[{"lng","lat","at"}]}
 * GET    /geofences?token=&service=    the geofence triggers [{"id","trigger","geoFences"}]
 * POST   /geofences/{triggerId}/events {"type","token","location":"lng,lat","geoFenceId","at"}
 * POST   /messages/clicks              {"token","messageNid"}
 * </pre>
 * Answers {"ACK":0,"Message":"OK"}, or {"ACK":104,..} with 404 for an unknown token. Everything is kept in memory.
 */
public class PushServer extends StubServer {
    public static final String PROPERTY = "pelvavia.push.url";

    private static PushServer shared;

    public static class Device {
        public String token;
        public String udid;
        public JsonObject registration;
        public final Set<String> tags = new LinkedHashSet<>();
        public final JsonObject userVars = new JsonObject();
        public final List<JsonObject> locations = new ArrayList<>();
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final JsonArray triggers = new JsonArray();
    private final List<JsonObject> geofenceEvents = new ArrayList<>();
    private final List<JsonObject> messageClicks = new ArrayList<>();

    public static synchronized PushServer shared() {
        if (shared == null) {
            try {
                shared = (PushServer) new PushServer().start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // on every call: each Robolectric sandbox has its own copy of this class and its own server
        System.setProperty(PROPERTY, shared.url() + "/api/v1");
        return shared;
    }

    public synchronized Device device(String token) {
        return devices.get(token);
    }

    public synchronized List<JsonObject> geofenceEvents() {
        return new ArrayList<>(geofenceEvents);
    }

    public synchronized List<JsonObject> messageClicks() {
        return new ArrayList<>(messageClicks);
    }

    /** Adds a trigger with one round fence; frequency "once" or "always", event "enter" or "leave". */
    public synchronized void addGeofenceTrigger(String triggerId, String frequency, String event, String fenceId,
            String name, double lat, double lng, long radius) {
        JsonObject trigger = new JsonObject();
        trigger.addProperty("frequency", frequency);
        trigger.addProperty("event", event);
        JsonObject center = new JsonObject();
        center.addProperty("lat", lat);
        center.addProperty("lng", lng);
        JsonObject circle = new JsonObject();
        circle.add("center", center);
        circle.addProperty("radius", radius);
        JsonObject fence = new JsonObject();
        fence.addProperty("id", fenceId);
        fence.addProperty("name", name);
        fence.add("circle", circle);
        JsonArray fences = new JsonArray();
        fences.add(fence);
        JsonObject item = new JsonObject();
        item.addProperty("id", triggerId);
        item.add("trigger", trigger);
        item.add("geoFences", fences);
        triggers.add(item);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/v1", "");
        String[] parts = path.split("/");
        String text = body(exchange);
        synchronized (this) {
            if (path.equals("/devices") && method.equals("POST")) {
                register(exchange, JsonParser.parseString(text).getAsJsonObject());
            } else if (parts.length == 4 && parts[1].equals("devices")) {
                Device device = devices.get(parts[2]);
                if (device == null) {
                    sendJson(exchange, 404, ack(104, "unknown token"));
                    return;
                }
                if (parts[3].equals("tags") && (method.equals("POST") || method.equals("DELETE"))) {
                    for (JsonElement tag : JsonParser.parseString(text).getAsJsonArray()) {
                        if (method.equals("POST")) device.tags.add(tag.getAsString());
                        else device.tags.remove(tag.getAsString());
                    }
                } else if (parts[3].equals("userVars") && method.equals("PATCH")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        device.userVars.add(e.getKey(), e.getValue());
                    }
                } else if (parts[3].equals("locations") && method.equals("POST")) {
                    for (JsonElement loc : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("locations")) {
                        device.locations.add(loc.getAsJsonObject());
                    }
                } else {
                    sendJson(exchange, 404, ack(101, "no such endpoint"));
                    return;
                }
                sendJson(exchange, 200, ack(0, "OK"));
            } else if (path.equals("/geofences") && method.equals("GET")) {
                sendJson(exchange, 200, triggers);
            } else if (parts.length == 4 && parts[1].equals("geofences") && parts[3].equals("events")
                    && method.equals("POST")) {
                JsonObject event = JsonParser.parseString(text).getAsJsonObject();
                event.addProperty("triggerId", parts[2]);
                geofenceEvents.add(event);
                sendJson(exchange, 200, ack(0, "OK"));
            } else if (path.equals("/messages/clicks") && method.equals("POST")) {
                messageClicks.add(JsonParser.parseString(text).getAsJsonObject());
                sendJson(exchange, 200, ack(0, "OK"));
            } else {
                sendJson(exchange, 404, ack(101, "no such endpoint"));
            }
        }
    }

    /** A device is known by its udid: registering again gives the same token. */
    private void register(HttpExchange exchange, JsonObject registration) throws IOException {
        String udid = registration.has("udid") ? registration.get("udid").getAsString() : "";
        Device device = null;
        for (Device d : devices.values()) {
            if (d.udid.equals(udid)) device = d;
        }
        boolean isNew = device == null;
        if (isNew) {
            device = new Device();
            device.udid = udid;
            device.token = UUID.randomUUID().toString().replace("-", "");
            devices.put(device.token, device);
        }
        device.registration = registration;
        JsonObject answer = new JsonObject();
        answer.addProperty("token", device.token);
        answer.addProperty("isNew", isNew);
        answer.add("userVars", device.userVars.deepCopy());
        JsonArray tags = new JsonArray();
        for (String tag : device.tags) tags.add(tag);
        answer.add("tags", tags);
        sendJson(exchange, 200, answer);
    }

    private static JsonObject ack(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("ACK", code);
        json.addProperty("Message", message);
        return json;
    }
}
