/*
 * Robolectric tests drive the analytics agent through page begins and ends on the test application
 * and check what it keeps and what reaches the collector stub. Each test calls start first, then
 * passes a condition to await before its next step, with stored and sent compared with, or asked
 * for, a number of logs. Location fixes come from the shadow LocationManager and are read back as
 * "lat" and "lng" through SharedPreferencesUtil. The last test reads the session time zone
 * straight from DeviceUtil.
 */
package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.DeviceUtil;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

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
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(20);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs the delivered location callback before the stored longitude
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(121.47f, prefs.getFloat("lng"), 0.001f);
        // Over a second on the page, so the Home duration checked below is at least 1.
        Thread.sleep(1100);
        AeAgent.trackPageEnd(app, "Home");
        // A page end leaves TERMINATE_TIME set, and a begin within the timeout empties it again,
        // which is how resuming the same session shows.
        await(() -> !prefs.getString(Constants.TERMINATE_TIME).isEmpty());
        AeAgent.trackPageBegin(app, "Detail");  // within the timeout: resumes
        await(() -> prefs.getString(Constants.TERMINATE_TIME).isEmpty());
        AeAgent.trackPageEnd(app, "Detail");
        await(() -> stored(app) == 3);
        // With a timeout of 1 and a 1200 ms wait, the next begin falls past the timeout and starts
        // a second session.
        AeAgent.setSessionTimeout(1);
        Thread.sleep(1200);
        AeAgent.trackPageBegin(app, "Home");     // past the timeout: a new session
        await(() -> stored(app) == 5);
        // Set back to 30 before the checks, so a failing assertion below does not leave the
        // 1-second timeout in place.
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
        // The first batch carries both the client info and the session info, whose latitude is
        // that of the fix simulated above.
        JsonObject client = collector.batches().get(0).getAsJsonObject("client_info");
        assertEquals("com.dorsarel.sharecircle", client.get("app_id").getAsString());
        assertEquals("Android", client.get("os").getAsString());
        assertEquals(31.23, collector.batches().get(0).getAsJsonObject("session_info").get("lat").getAsDouble(), 0.001);
    }

    /** A page begun in the western hemisphere stores the fix with its negative longitude. */
    @Test
    public void pageBeginStoresAWesternLongitude() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app);
        AeAgent.trackPageBegin(app, "Home");
        await(() -> stored(app) == 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.71);
        fix.setLongitude(-74.01);
        fix.setAccuracy(20);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Compared as floats within 0.001, the stored longitude keeps its minus sign.
        assertEquals(-74.01f, SharedPreferencesUtil.getInstance(app).getFloat("lng"), 0.001f);
        assertEquals(40.71f, SharedPreferencesUtil.getInstance(app).getFloat("lat"), 0.001f);
    }

    /** With no fix coming, the request ends after a minute and the last known fix is stored. */
    @Test
    public void pageBeginWithoutAFixEndsWithTheLastKnownOne() throws Exception {
        // No fix is simulated here; the only location is a network last-known one.
        Application app = RuntimeEnvironment.getApplication();
        start(app);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location known = new Location(LocationManager.NETWORK_PROVIDER);
        known.setLatitude(22.54);
        known.setLongitude(114.06);
        known.setAccuracy(50);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
        AeAgent.trackPageBegin(app, "Home");
        await(() -> stored(app) == 1);
        // Idling a full minute lets a delayed timeout of up to that length fire, ending the
        // request with the newest last-known fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(22.54f, SharedPreferencesUtil.getInstance(app).getFloat("lat"), 0.001f);
        // No listener is left registered once the request has ended.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /** A zone whose daylight time is not in effect today reports its standard offset. */
    @Test
    public void sessionTimeZoneIsTheOffsetInEffect() throws Exception {
        // The default zone is JVM-wide, so it is saved here and put back in finally.
        TimeZone saved = TimeZone.getDefault();
        // The raw offset of 3600000 ms is one hour, with a daylight rule spanning months 0 to 11.
        // The expected "+01" is therefore the standard hour alone, where active daylight time
        // would add another.
        SimpleTimeZone zone = new SimpleTimeZone(3600000, "Standard+1", 0, 1, 0, 0, 11, 31, 0, 0);
        zone.setStartYear(3000);  // daylight rules, none in effect before the year 3000
        TimeZone.setDefault(zone);
        try {
            assertEquals("+01", DeviceUtil.getSessionInfo(RuntimeEnvironment.getApplication()).getString(Constants.TIMEZONE));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
