/*
 * Follows the push token from device registration to the server and back out. The push SDK's setup
 * starts the app's message service, which the test runs by hand to store the token. Signing in
 * through the QQ button must then send that token to the server keyed with `Build.MODEL`, and
 * logging out from settings must remove it. Server state is polled, because both calls run in the
 * background.
 */
package com.dorsarel.sharecircle.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.setting.SettingActivity;
import com.pelvavia.android.PushPreference;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;
import stubs.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {

    @Test
    public void loginSavesThePushTokenOnTheServerAndLogoutRemovesIt() throws Exception {
        // Resets the server so the user who signs in next is the only one, which `deviceTokens`
        // relies on.
        ApiServer.shared().reset();
        ApiStore store = ApiServer.shared().store();
        // the push SDK, started with the app, registers this device through the app's service
        android.app.Application app = com.pelvavia.android.PushTestSupport.setUp();
        // Drains every started service; only `MyMsgIntentService` starts are run, synchronously,
        // and any others are dropped.
        for (android.content.Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (MyMsgIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(MyMsgIntentService.class, started).create().handleIntent();
            }
        }
        String token = PushPreference.instance().getAppToken();
        // The service must have stored a non-empty token before sign-in, or there would be nothing
        // to send.
        assertTrue(token.length() > 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        // The first check covers the time before any user exists, when `deviceTokens` returns
        // null.
        AppTests.waitFor(() -> deviceTokens(store) != null && !deviceTokens(store).isEmpty());
        assertEquals(Build.MODEL, deviceTokens(store).get(token));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        AppTests.waitFor(() -> deviceTokens(store).isEmpty());
    }

    /** The device tokens the server holds for the one user signed in so far. */
    private static Map<String, String> deviceTokens(ApiStore store) {
        synchronized (store) {
            for (ApiStore.User u : store.users.values()) {
                return u.deviceTokens;
            }
            return null;
        }
    }
}
