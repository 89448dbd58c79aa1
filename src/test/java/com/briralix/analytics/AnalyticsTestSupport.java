/*
 * Helpers for analytics tests: they start the shared CollectorServer, poll for conditions, and
 * inspect what the agent stored and sent. A test calls start first. sent then drives AeAgent.flush
 * repeatedly until enough entries arrive, and of picks the bodies of one type out of the result.
 */
package com.briralix.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.CollectorServer;

/** Test plumbing: the collector, waiting on the agent's threads, reading what reached the collector. */
public final class AnalyticsTestSupport {
    private AnalyticsTestSupport() {
    }

    /** Starts the collector and points the agent at it (AeAgent.init). */
    public static CollectorServer start(Context app) {
        // clear runs after AeAgent.init, so anything received before it is dropped and a test sees
        // only entries sent after start returns.
        CollectorServer collector = CollectorServer.shared();
        AeAgent.init(app);
        collector.clear();
        return collector;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 200 tries, about ten seconds, then checks once more so that
        // a late success still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Entries stored in the agent's log cache, not yet sent. */
    public static int stored(Context app) {
        try {
            File file = new File(app.getFilesDir(), Constants.LOG_CACHE);
            // Counts one entry per line; a missing file counts as zero.
            return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Flushes until the collector holds at least n entries; returns them all. */
    public static List<JsonObject> sent(Context app, CollectorServer collector, int n) throws InterruptedException {
        // Up to 30 flushes 300 ms apart, about nine seconds. It returns every entry held, which
        // may be more than n.
        for (int i = 0; i < 30 && collector.logs().size() < n; i++) {
            AeAgent.flush(app);
            Thread.sleep(300);
        }
        assertTrue("collector got " + collector.logs(), collector.logs().size() >= n);
        return collector.logs();
    }

    /** The bodies of the entries of one type ("event", "launch", ...). */
    public static List<JsonObject> of(List<JsonObject> logs, String type) {
        List<JsonObject> found = new ArrayList<>();
        // Keeps entries that have the type as a key and returns their inner object, not the
        // wrapper.
        for (JsonObject entry : logs) if (entry.has(type)) found.add(entry.getAsJsonObject(type));
        return found;
    }
}
