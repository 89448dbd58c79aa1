package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the analytics collector that AeAgent's LogFlushThread uploads to (the "__ae.gif" pixel at the
 * AEDomain property). It takes each POSTed batch, JSON {"client_info":{..}, "session_info":{..},
 * "logs":[{"<type>":{..}}, ..]}, keeps it in order, and answers 200 with a 1x1 GIF.
 */
public class CollectorServer extends StubServer {
    public static final String PATH = "/analytics/__ae.gif";
    private static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAAAAACH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    private static CollectorServer shared;
    private final List<JsonObject> batches = new ArrayList<>();

    /** Starts the collector once per JVM and points the AEDomain property at it. */
    public static synchronized CollectorServer shared() {
        if (shared == null) {
            try {
                shared = (CollectorServer) new CollectorServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // on every call: each Robolectric sandbox has its own copy of this class and its own server
        System.setProperty("AEDomain", shared.collectorUrl());
        return shared;
    }

    public String collectorUrl() {
        return url() + PATH;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject batch = JsonParser.parseString(body(exchange)).getAsJsonObject();
        synchronized (batches) {
            batches.add(batch);
        }
        send(exchange, 200, "image/gif", PIXEL);
    }

    /** The batches received so far, in order. */
    public List<JsonObject> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    /** The log entries of all batches received so far, in order. */
    public List<JsonObject> logs() {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonObject batch : batches()) {
            for (JsonElement entry : batch.getAsJsonArray("logs")) logs.add(entry.getAsJsonObject());
        }
        return logs;
    }

    public void clear() {
        synchronized (batches) {
            batches.clear();
        }
    }
}
