/*
 * Covers how `PushManager` registers a device with the stub push server. The first registration
 * stores a device under the app's UDID. A later `init` on a registered app starts `PushService`
 * with the token. A changed version code drops the registration and clears the token. When the
 * server cannot be reached, the registration attempt reports `NETWORK_ISSUE` and leaves the app
 * unregistered, so registering again after the address is restored succeeds. The server address
 * comes from a system property, which the second test switches and then restores.
 */
package com.pelvavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvavia.android.register.RegisterManager;
import com.pelvavia.android.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerRegistrationTest {

    @Test
    public void firstInitRegistersLaterInitStartsPushServiceNewVersionResetsToken() throws Exception {
        PushServer server = PushServer.shared();
        Application app = PushTestSupport.setUp();

        // Registers the fresh app and returns the token the server issued.
        String token = PushTestSupport.register(app);
        PushServer.Device device = server.device(token);
        assertNotNull(device);
        // The server's device is keyed by the same UDID the register manager computes on this
        // device.
        assertEquals(RegisterManager.generateUDID(app), device.udid);
        assertEquals("tps", device.registration.get("service").getAsString());

        // Because the app is registered, this `init` starts the push service instead of
        // registering again.
        PushManager.init(app);
        Intent start = PushTestSupport.nextStarted(PushService.class.getName());
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        assertEquals(token, start.getStringExtra("token"));

        // The installed version code is raised to 2 in place, so no reinstall is needed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertFalse(RegisterManager.isRegistered());
        // The token is cleared together with the registration.
        assertEquals("", PushPreference.instance().getAppToken());
    }

    @Test
    public void registrationWithTheServerUnreachableReportsTheErrorAndTheNextInitRetries() throws Exception {
        // The working address is saved first so `finally` can restore it.
        String url = PushServer.shared().url() + "/api/v1";
        Application app = PushTestSupport.setUp();
        // Port 1 on localhost refuses connections, so registration fails as unreachable.
        System.setProperty(PushServer.PROPERTY, "http://127.0.0.1:1");
        try {
            PushManager.init(app);
            // `init` only asks for a login; the test runs that started service itself so the
            // attempt actually happens.
            PushTestSupport.runAppService(PushTestSupport.nextStarted(PushManager.ACTION_LOGIN));
            assertEquals("NETWORK_ISSUE",
                    PushTestSupport.nextStarted(PushManager.ACTION_REGISTERED).getStringExtra("error"));
        } finally {
            // Restored even when an assertion fails, because later tests read the same property.
            System.setProperty(PushServer.PROPERTY, url);
        }
        assertFalse(RegisterManager.isRegistered());
        // Registering again after the address is restored creates a device, so the failure left
        // nothing behind.
        assertNotNull(PushServer.shared().device(PushTestSupport.register(app)));
    }
}
