/*
 * Registers the device, broadcasts a message and checks the SDK's path to the app. The receiver
 * starts a service at the app intent service path, and TestMsgService posts the notification under
 * the com_pushyun_nid id. Opening the message is then reported through feedbackMessage, and the
 * shared server must record a click for that id and token.
 */
package com.pelvavia.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvavia.android.PushConfig;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.PushTestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentServiceTest {

    @Test
    public void receivedMessageIsPostedAndItsOpeningReported() throws Exception {
        PushServer server = PushServer.shared();
        Application app = PushTestSupport.setUp();
        String token = PushTestSupport.register(app);

        Intent message = new Intent(PushManager.ACTION_MESSAGE_RECEIVED);
        message.putExtra("body", "有人评论了你的物品");
        message.putExtra("type", "comment");
        message.putExtra("com_pushyun_nid", "42");
        message.putExtra("item_id", "7");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is only handled once the main looper is idled, and handling it starts the
        // service intent taken here.
        Intent delivered = PushTestSupport.nextStarted(PushManager.ACTION_MESSAGE_RECEIVED);
        assertEquals(PushConfig.instance().getAppIntentServicePath(), delivered.getComponent().getClassName());
        PushTestSupport.runAppService(delivered);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by 42 because TestMsgService uses the parsed
        // com_pushyun_nid as its id.
        Notification notice = shadowOf(nm).getNotification(42);
        assertEquals("有人评论了你的物品", notice.extras.getString(Notification.EXTRA_TEXT));

        PushManager.feedbackMessage("42");
        PushTestSupport.runAppService(PushTestSupport.nextStarted(PushManager.ACTION_FEEDBACK));
        List<JsonObject> clicks = server.messageClicks();
        // The last click is read because the shared server keeps clicks from earlier tests.
        JsonObject click = clicks.get(clicks.size() - 1);
        assertEquals("42", click.get("messageNid").getAsString());
        assertEquals(token, click.get("token").getAsString());
    }
}
