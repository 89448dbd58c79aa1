/*
 * Checks that an explicitly reported error and an exception thrown on a worker thread, once
 * automatic catching is enabled, both reach the collector as error entries.
 */
package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    @Test
    public void reportedAndUncaughtErrorsAreRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        AeAgent.reportError(app, "disk full", "io");
        AeAgent.enableAutoCatchException();
        // The exception escapes the thread's run method, so only the agent's automatic catching
        // can turn it into an entry; trackPageBegin supplies the third entry awaited below.
        Thread page = new Thread(() -> {
            AeAgent.trackPageBegin(app, "Crashy");
            throw new IllegalStateException("boom");
        });
        page.start();
        // Waits at most 10 s for the thread to die before the entries are counted.
        page.join(10000);

        List<JsonObject> errors = of(sent(app, collector, 3), "error");
        assertEquals(2, errors.size());
        // Of the two errors, the reported one is told apart from the caught one by its type field.
        JsonObject reported = errors.stream().filter(e -> e.has("type")).findFirst().get();
        assertEquals("disk full", reported.get("error").getAsString());
        assertEquals("io", reported.get("type").getAsString());
        assertTrue(errors.stream().anyMatch(e -> e.get("error").getAsString().contains("IllegalStateException: boom")));
    }
}
