/*
 * Checks the upload path. Entries are sent on their own once 21 are stored, entries stay in the
 * store while the collector cannot be reached, and a later flush sends the backlog in batches of
 * at most 20.
 */
package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.briralix.analytics.util.Constants;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Test
    public void entriesGoUpInBatchesOfTwentyAndStayWhileCollectorIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        for (int i = 1; i <= 21; i++) AeAgent.onEvent(app, "Upload", "a" + i);
        await(() -> !collector.batches().isEmpty());    // the 21st entry flushed, no flush() called
        sent(app, collector, 21);
        await(() -> stored(app) == 0);

        String collectorUrl = Constants.SERVER_URL;
        // The socket is bound only to take a free port and is closed at once, so nothing listens
        // at that URL and uploads fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + CollectorServer.PATH;
        }
        for (int i = 1; i <= 25; i++) AeAgent.onEvent(app, "Upload", "b" + i);
        await(() -> stored(app) == 25);
        AeAgent.flush(app);
        Thread.sleep(500);
        // All 25 entries remain after the failed flush.
        assertEquals(25, stored(app));
        // Drops what the collector got earlier, so the batches checked below are only the backlog.
        collector.clear();

        Constants.SERVER_URL = collectorUrl;
        AeAgent.flush(app);
        // The 25 entries go up as one batch of 20 and one of 5.
        await(() -> collector.batches().size() == 2 && stored(app) == 0);
        List<JsonObject> batches = collector.batches();
        assertEquals(20, batches.get(0).getAsJsonArray("logs").size());
        assertEquals(5, batches.get(1).getAsJsonArray("logs").size());
        // each entry is written by its own thread, so their order in the store is not fixed
        java.util.Set<String> actions = new java.util.HashSet<>();
        for (JsonObject event : of(collector.logs(), "event")) actions.add(event.get("action").getAsString());
        for (int i = 1; i <= 25; i++) assertTrue(actions.contains("b" + i));
    }
}
