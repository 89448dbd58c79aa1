/*
 * Checks the path of a push message from the push broadcast to a posted notification, to the
 * screen that notification opens, and to the acknowledgement sent to the server. `deliver` sends
 * the broadcast, lets the receiver run, and runs the started `MyMsgIntentService` synchronously.
 * The notification's saved intent is then replayed into `MainActivity`, first as a new activity
 * and then through `newIntent`. `acks` reads the acknowledged message ids from the stub server's
 * records.
 */
package com.dorsarel.sharecircle.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.pelvavia.android.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ApiServer;
import stubs.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class MyMsgIntentServiceTest {

    @Test
    public void pushPostsItsNotificationWhichOpensTheRightScreenAndIsAcknowledged() {
        ApiServer.shared().reset();
        // A signed-in user is needed for the opened screens and for the acknowledgements.
        AppTests.signIn("i1me");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A comment push carries item 77, which the opened screen must pass on.
        deliver(app, "comment", "21", "i1bob评论了你的台灯", "77");
        Notification comment = shadowOf(nm).getNotification(0x1111);
        assertEquals("i1bob评论了你的台灯", comment.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow exposes the intent the notification's pending intent would fire.
        Intent open = shadowOf(comment.contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        // Built from that intent, `MainActivity` forwards to `DetailActivity`.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(77, detail.getIntExtra(DetailActivity.ITEM_ID_CODE, -1));
        // Acknowledgement happens after the notification is opened, so the test polls for nid 21.
        AppTests.waitFor(() -> acks().contains("21"));

        deliver(app, "message", "22", "i1bob：台灯还在吗", null);
        // Two messages are sent, and they share notification id 0x1113.
        deliver(app, "message", "23", "i1bob：在吗", null);
        Notification message = shadowOf(nm).getNotification(0x1113);
        // The notification shows the newest message text.
        assertEquals("i1bob：在吗", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // `newIntent` reaches the `MainActivity` that is already running, not a new one.
        main.newIntent(shadowOf(message.contentIntent).getSavedIntent());
        // Both message ids are acknowledged together in a single record, joined by a comma.
        AppTests.waitFor(() -> acks().contains("22,23"));
        // Opening a message notification switches the pager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.get().findViewById(0x00f88888)).getCurrentItem());
    }

    /** A push message as the push service broadcasts it, through PushBroadcastReceiver to the app's service. */
    private static void deliver(Application app, String type, String nid, String body, String itemId) {
        Intent push = new Intent(PushManager.ACTION_MESSAGE_RECEIVED);
        push.putExtra("body", body);
        push.putExtra("type", type);
        push.putExtra("com_pushyun_nid", nid);
        // Only comment pushes here carry an item id, so the extra is left out when `itemId` is
        // null.
        if (itemId != null) {
            push.putExtra("item_id", itemId);
        }
        app.sendBroadcast(push);
        // Lets the broadcast receiver run so it can start the service.
        AppTests.frame();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            // Services started for other actions are skipped. The first one started for a received
            // message must target the app's service, and it is run synchronously.
            if (PushManager.ACTION_MESSAGE_RECEIVED.equals(started.getAction())) {
                assertEquals(MyMsgIntentService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildIntentService(MyMsgIntentService.class, started).create().handleIntent();
                return;
            }
        }
        // Reached when no started service handled the message.
        throw new AssertionError("push not handed to the app's service");
    }

    private static List<String> acks() {
        // Collects the nid field of each `ack` record in store order. For a batched
        // acknowledgement it holds the joined ids, such as "22,23".
        List<String> nids = new ArrayList<String>();
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            for (ApiStore.Record r : store.records) {
                if ("ack".equals(r.kind)) {
                    nids.add(r.fields.get("nid"));
                }
            }
        }
        return nids;
    }
}
