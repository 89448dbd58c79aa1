/*
 * Tests under Robolectric that geofences from a stubbed push server are stored per app package and
 * fire enter events when a mock location moves inside them. They also check that an event whose
 * upload fails is queued and replayed once connectivity returns. The second test checks that each
 * fence batch replaces the app's earlier batch but keeps fences stored under another package. The
 * helper moveTo drives one location fix through the location service and runs the geofence intents
 * it starts, so it is called only after setUp.
 */
package com.pelvavia.android.location.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushPreference;
import com.pelvavia.android.PushTestSupport;
import com.pelvavia.android.location.PushGeofencePreference;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.geofence.PushGeofence;
import com.pelvavia.android.service.PushService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushLocationServiceTest {

    @Test
    public void fenceFromServerFiresOnEnterAndItsEventIsSentOnceTheServerIsBack() throws Exception {
        PushServer server = PushServer.shared();
        server.addGeofenceTrigger("t1", "always", "enter", "f1", "Campus", 31.2304, 121.4737, 500);
        Application app = PushTestSupport.setUp();
        PushLocationService service = PushTestSupport.locationService;
        String token = PushTestSupport.register(app);
        // Registration makes the service fetch the server's fences; this waits until exactly one
        // is registered.
        PushTestSupport.waitFor(() -> service.mServiceHashMap.size() == 1);
        assertTrue(PushGeofencePreference.instance().getAllGeofences().containsKey("t1@f1@Campus@" + app.getPackageName()));

        String serverUrl = System.getProperty(PushServer.PROPERTY);
        // Port 1 on loopback refuses the upload, so the enter event must land in the
        // failed-request string checked below.
        System.setProperty(PushServer.PROPERTY, "http://127.0.0.1:1");
        // The point is about 0.0006° north and 0.0003° east of the centre, roughly 70 m, so it is
        // well inside the 500 m fence.
        Intent pushService = moveTo(service, 31.2310, 121.4740);
        // Counts events already on the server so that only those sent after the replay are
        // checked.
        int sent = server.geofenceEvents().size();
        assertTrue(PushPreference.instance().getFailedRequest().contains("&t1&f1&enter&"));

        System.setProperty(PushServer.PROPERTY, serverUrl);
        // Restarts PushService with the intent captured during the failed move; the connectivity
        // broadcast and the draining that follow make it resend the queued request.
        Robolectric.buildService(PushService.class, pushService).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        PushTestSupport.drain();
        assertEquals("", PushPreference.instance().getFailedRequest());
        // Moving several kilometres away and back gives a second enter; together with the replayed
        // one that is two new events.
        moveTo(service, 31.3, 121.6);
        moveTo(service, 31.2310, 121.4740);
        List<JsonObject> events = server.geofenceEvents();
        assertEquals(sent + 2, events.size());
        for (JsonObject event : events.subList(sent, sent + 2)) {
            assertEquals("t1", event.get("triggerId").getAsString());
            assertEquals("f1", event.get("geoFenceId").getAsString());
            assertEquals("enter", event.get("type").getAsString());
            // The expected string puts longitude before latitude, each with three decimals.
            assertEquals("121.474,31.231", event.get("location").getAsString());
            assertEquals(token, event.get("token").getAsString());
        }
        JsonObject uploaded = server.device(token).locations.get(0);
        assertEquals(31.2310, uploaded.get("lat").getAsDouble(), 1e-9);
        assertEquals(121.4740, uploaded.get("lng").getAsDouble(), 1e-9);
    }

    /**
     * The web's fence batches are A+B, then A, then A+B again: B is removed by the second and kept after the third.
     * Another app's fences, here one whose package name begins with this app's, are not this app's batches to remove.
     */
    @Test
    public void fenceRemovedByOneBatchAndSentAgainIsKept() throws Exception {
        Application app = PushTestSupport.setUp();
        PushLocationManager manager = PushLocationManager.init(app);
        PushGeofence.Builder builder = new PushGeofence.Builder().setRadius(500).setExpirationDuration(-1L)
                .setTransitionType(PushGeofence.PUSH_GEOFENCE_TRIGGER_ENTER)
                .setFrequency(PushGeofence.PUSH_GEOFENCE_TRIGGER_FREQUENCY_EVERY);
        // The builder is reused, so each build takes the id and origin set just before it.
        PushGeofence campus = builder.setId("t1@f1@Campus").setOriginLocation(31.2304, 121.4737).build();
        PushGeofence gate = builder.setId("t2@f2@Gate").setOriginLocation(31.2400, 121.4800).build();
        String gateKey = "t2@f2@Gate@" + app.getPackageName();
        String otherAppKey = "t1@f1@Campus@" + app.getPackageName() + ".lite";
        manager.addPushGeofence(Arrays.asList(campus, gate));
        shadowOf(Looper.getMainLooper()).idle();
        // The package here is this app's name plus ".lite", so its key shares this app's key as a
        // prefix.
        PushGeofencePreference.instance().storeGeofence(campus, app.getPackageName() + ".lite", otherAppKey);
        manager.addPushGeofence(Arrays.asList(campus));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushGeofencePreference.instance().getAllGeofences().containsKey(gateKey));
        assertTrue(PushGeofencePreference.instance().getAllGeofences().containsKey("t1@f1@Campus@" + app.getPackageName()));

        manager.addPushGeofence(Arrays.asList(campus, gate));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushGeofencePreference.instance().getAllGeofences().containsKey(gateKey));
        assertTrue(PushGeofencePreference.instance().getAllGeofences().containsKey(otherAppKey));
        // Expects campus, gate and the other package's campus.
        assertEquals(3, PushTestSupport.locationService.mServiceHashMap.size());
    }

    /** A (mock) location reaches the service; a GEOFENCE intent it fires runs through the app's service. */
    private static Intent moveTo(PushLocationService service, double lat, double lng) {
        Location here = new Location("network");
        here.setLatitude(lat);
        here.setLongitude(lng);
        PushManager.sendMockLocation(here);
        // Robolectric only records started services, so the queued "location" intent is handed to
        // the service by hand.
        service.onStartCommand(PushTestSupport.nextStarted("location"), 0, 1);
        // Taken before the looper idles so the first test can restart PushService with it.
        Intent pushService = PushTestSupport.nextStarted(PushService.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        // Empties every recorded start; only GEOFENCE actions are run through the app's service,
        // and the rest are discarded.
        for (Intent i; (i = shadowOf(service.getApplication()).getNextStartedService()) != null;) {
            if (PushManager.ACTION_LOCATION_GEOFENCE.equals(i.getAction())) {
                PushTestSupport.runAppService(i);
            }
        }
        PushTestSupport.drain();
        return pushService;
    }
}
