/*
 * Shared setup and driving steps for the push SDK tests under Robolectric. setUp resets the
 * location manager singleton, gives the SDK this test's application and points binds to
 * PushLocationService at one static instance. register then runs first initialisation by taking
 * the LOGIN and REGISTERED intents off the started-service queue and running them through
 * TestMsgService. drain and waitFor idle the main looper so that callbacks posted from background
 * requests run before a test asserts. Call setUp before register.
 */
package com.pelvavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.location.PushLocationManager;
import com.pelvavia.android.location.service.PushLocationService;
import com.pelvavia.android.register.RegisterAssistant;
import com.pelvavia.android.service.NotificationIntentService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the push SDK tests. */
public final class PushTestSupport {

    /** Stands for the app's NotificationIntentService subclass (MyMsgIntentService): posts each message. */
    public static class TestMsgService extends NotificationIntentService {
        @Override
        protected void onMessageDelivered(Context context, HashMap<String, String> msgMap) {
            Notification notice = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("ShareCircle")
                    .setContentText(msgMap.get("body"))
                    .build();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(Integer.parseInt(msgMap.get("com_pushyun_nid")), notice);
        }
    }

    /**
     * setUp assigns this, and the SDK's bindService calls reach this same instance, so tests can
     * call onStartCommand on it and read its state.
     */
    public static PushLocationService locationService;

    private PushTestSupport() {}

    /** Fresh SDK singletons for this test's application, and PushLocationService ready to be bound. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing mInstance makes the next PushLocationManager.init build a manager for this
        // test's application instead of keeping one from an earlier test.
        Field instance = PushLocationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PushManager.setApplicationContext(app);
        locationService = Robolectric.buildService(PushLocationService.class).create().get();
        // From here on, binding to PushLocationService connects to locationService's binder and
        // starts no new service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PushLocationService.class),
                locationService.onBind(new Intent(app, PushLocationService.class)));
        return app;
    }

    /** Runs the intent through the stand-in of the app's intent service, as Android would. */
    public static void runAppService(Intent intent) {
        // The intent's component is ignored and TestMsgService always handles it, so
        // NotificationIntentService's own code processes the action.
        Robolectric.buildIntentService(TestMsgService.class, intent).create().handleIntent();
    }

    /** The next service intent started with this action or extra (other started services are skipped). */
    public static Intent nextStarted(String key) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns. Skipped intents are lost to later
        // calls, so tests must ask for intents in the order they were started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (key.equals(i.getAction()) || i.hasExtra(key)) {
                return i;
            }
        }
        fail("no service started with " + key);
        return null;
    }

    /** First init: the LOGIN and then the REGISTERED intent run through the app's service. */
    public static String register(Application app) {
        PushManager.init(app);
        Intent login = nextStarted(PushManager.ACTION_LOGIN);
        assertEquals(PushConfig.instance().getNotificationIntentServicePath(), login.getComponent().getClassName());
        runAppService(login);
        Intent registered = nextStarted(PushManager.ACTION_REGISTERED);
        runAppService(registered);
        String token = PushPreference.instance().getAppToken();
        assertEquals(token, registered.getStringExtra("registration_id"));
        // Registration leaves requests in the background. Draining them means the caller starts
        // from a settled state.
        drain();
        return token;
    }

    /** Waits until the background requests queued so far are done and their callbacks have run. */
    public static void drain() {
        final AtomicBoolean done = new AtomicBoolean();
        // The -1 request is a sentinel whose callback sets done. It covers earlier requests only
        // if runRequestInBackground finishes them in queue order.
        RegisterAssistant.instance().runRequestInBackground(-1, "", new RegisterAssistant.PushRequestCallBack() {
            @Override
            public void onFinishRequest(PushResponse response) {
                done.set(true);
            }
        });
        waitFor(done::get);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever background threads posted to the main thread. The 20 ms
            // sleep then gives those threads time, which allows about 500 passes before the 10000
            // ms deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
