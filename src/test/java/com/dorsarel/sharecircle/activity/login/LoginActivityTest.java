/*
 * Covers sign-in through a third-party platform under Robolectric, with stub servers standing in
 * for both the app API and the platform. Each test starts MainActivity on a reset server and
 * reaches LoginActivity the way a user does: it confirms the publish tab's login prompt and builds
 * the started intent into a real activity. One test follows a successful sign-in into the server's
 * session, the saved profile and the uploads that follow. The other points the platform at a
 * forging server and checks that the refusal leaves nothing signed in.
 */
package com.dorsarel.sharecircle.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Profile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvavia.android.PushPreference;
import com.sun.net.httpserver.HttpExchange;
import com.talvirex.mobile.socialengine.AugSnsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import stubs.ApiStore;
import stubs.SnsServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: from a login prompt through a platform to the app server's session. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiStore store;
    private MainActivity main;

    @Before
    public void setUp() {
        ApiServer.shared().reset();
        SnsServer.shared();
        // Fetched after the reset, so the field refers to the store this test runs against.
        store = ApiServer.shared().store();
        // MainActivity stays alive for the whole test, so its not-logged-in view shows whether the
        // login event reached it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.frame();
    }

    /** The publish tab's login prompt, confirmed: the LoginActivity it starts. */
    private LoginActivity fromPrompt() {
        // The publish tab asks a guest to sign in; confirming the prompt starts LoginActivity,
        // whose intent is read from the main activity's shadow.
        main.findViewById(R.id.main_tab_publish).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm_submit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void signInWithQqMakesTheSessionAndAccount() {
        // A push token and three locally chosen categories exist before the login, so the test can
        // see both sent to the server afterwards.
        PushPreference.instance().setAppToken("push-1", false);
        // The categories are parsed from the store's own JSON, so the saved ones carry ids the
        // server knows.
        List<Category> all = new Gson().fromJson(store.categories, new TypeToken<List<Category>>() { }.getType());
        XCircleApplication.savePrivateCategory(all.subList(0, 3));
        View notLogin = main.findViewById(R.id.view_not_login);
        assertEquals(View.VISIBLE, notLogin.getVisibility());

        LoginActivity login = fromPrompt();
        login.findViewById(R.id.login_qq).performClick();
        AppTests.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Map<String, String> sns = SnsServer.shared().userOf(AugSnsSDK.getTalviRexScToken());
        ApiStore.User user;
        synchronized (store) {
            // The server names the user after the platform uid with an sc- prefix, and the cookie
            // the app saved must map to that user in the store's sessions.
            user = store.user("sc-" + sns.get("uid"));
            assertEquals(sns.get("screen_name"), user.name);
            assertEquals(Integer.valueOf(user.id), store.sessions.get(XCircleApplication.getCookie()));
        }
        assertEquals(user.id, XCircleApplication.mCurrentUser.userId);
        assertEquals(sns.get("screen_name"), XCircleApplication.mCurrentUser.name);
        // Clearing the profile in memory and running the application's onCreate again shows that
        // the profile was saved to storage.
        XCircleApplication.mCurrentUser = new Profile();
        RuntimeEnvironment.getApplication().onCreate();   // the saved profile comes back on the next start
        assertEquals(user.id, XCircleApplication.mCurrentUser.userId);
        assertTrue(XCircleApplication.getBoolean("BIND_QQ"));
        // Categories and the device token are uploaded after login, and the token is stored
        // against the device model.
        AppTests.waitFor(() -> {
            synchronized (store) {
                return user.categories.size() == 3 && Build.MODEL.equals(user.deviceTokens.get("push-1"));
            }
        });
        assertEquals(all.get(0).categoryId, user.categories.iterator().next());
        assertEquals(View.GONE, notLogin.getVisibility());   // the LOGIN event reached the messages page

        // a later sign-in takes the categories the server holds
        XCircleApplication.mCurrentUser.userId = -1;
        XCircleApplication.savePrivateCategory(all.subList(5, 6));
        LoginActivity again = fromPrompt();
        again.findViewById(R.id.login_qq).performClick();
        AppTests.waitFor(() -> XCircleApplication.getPrivateCategory().size() == 3);
        assertEquals(user.id, XCircleApplication.mCurrentUser.userId);
        Category first = XCircleApplication.getPrivateCategory().get(0);
        assertEquals(all.get(0).categoryId, first.categoryId);
    }

    /** A sign-in service that grants a token SnsServer never issued. */
    private static class ForgingSns extends StubServer {
        @Override
        protected void handle(HttpExchange ex) throws IOException {
            // Authorize returns fixed tokens, and every other path returns a profile with a
            // platform token, so the app goes on to the app server with a token the real SnsServer
            // never issued.
            if (ex.getRequestURI().getPath().equals("/oauth/authorize")) {
                sendJson(ex, 200, Map.of("access_token", "a", "refresh_token", "r", "openid", "o", "expires_in", 7200));
            } else {
                sendJson(ex, 200, Map.of("uid", "1", "provider", "renren", "screen_name", "x", "avatar", "",
                        "token", "sc-1-00000000"));
            }
        }
    }

    @Test
    public void refusedSignInSaysSoAndSignsThePlatformOut() throws IOException {
        StubServer forging = new ForgingSns().start(0);
        String real = System.getProperty(SnsServer.PROPERTY);
        // The forging server replaces the platform address through the system property; the
        // finally block puts the old value back and stops the server even when an assertion fails.
        System.setProperty(SnsServer.PROPERTY, forging.url());
        try {
            LoginActivity login = fromPrompt();
            login.findViewById(R.id.login_renren).performClick();
            AppTests.waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
            long end = System.currentTimeMillis() + 300;   // the platform sign-out is posted right after the toast
            AppTests.waitFor(() -> System.currentTimeMillis() > end);
            // the login buttons and the close button are back, so the user can try again
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_close).getVisibility());
        } finally {
            System.setProperty(SnsServer.PROPERTY, real);
            forging.stop();
        }
        // After the refusal, the platform is no longer authorised and its token is gone, no
        // profile or cookie remains, the server created no user, and the main screen still shows
        // its signed-out view.
        assertFalse(AugSnsSDK.isAuthorised("renren"));
        assertNull(AugSnsSDK.getTalviRexScToken());
        assertTrue(XCircleApplication.mCurrentUser.userId <= 0);
        assertEquals("", XCircleApplication.getCookie());
        synchronized (store) {
            assertTrue(store.users.isEmpty());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_not_login).getVisibility());
    }
}
