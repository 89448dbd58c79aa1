package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void pageBeginStartsOrResumesSessionAndPageEndRecordsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);

        AeAgent.trackPageBegin(app, "Home");
        await(() -> stored(app) == 1);
        Thread.sleep(1100);
        AeAgent.trackPageEnd(app, "Home");
        await(() -> stored(app) == 2);
        AeAgent.trackPageBegin(app, "Detail");  // within the timeout: resumes
        await(() -> prefs.getString(Constants.TERMINATE_TIME).isEmpty());
        AeAgent.trackPageEnd(app, "Detail");
        await(() -> stored(app) == 3);
        AeAgent.setSessionTimeout(1);
        Thread.sleep(1100);
        AeAgent.trackPageBegin(app, "Home");     // past the timeout: a new session
        await(() -> stored(app) == 5);
        AeAgent.setSessionTimeout(30);

        List<JsonObject> logs = sent(app, collector, 5);
        List<JsonObject> launches = of(logs, "launch");
        List<JsonObject> pages = of(logs, "activities");
        String first = launches.get(0).get("sid").getAsString();
        assertEquals(2, launches.size());
        assertNotEquals(first, launches.get(1).get("sid").getAsString());
        assertEquals("Home", pages.get(0).get("name").getAsString());
        assertTrue(pages.get(0).get("duration").getAsLong() >= 1);
        assertEquals("Detail", pages.get(1).get("name").getAsString());
        assertEquals(first, pages.get(1).get("sid").getAsString());
        assertEquals(first, of(logs, "terminate").get(0).get("sid").getAsString());
        JsonObject client = collector.batches().get(0).getAsJsonObject("client_info");
        assertEquals("com.dorsarel.sharecircle", client.get("app_id").getAsString());
        assertEquals("Android", client.get("os").getAsString());
    }
}
