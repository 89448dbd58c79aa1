/*
 * Checks that a message delivered to AirNotificationHandService reaches ActionScript. The
 * extension makes its context, then the service handles a MESSAGE_RECEIVED intent. The context
 * must then hold exactly one COMING_FROM_NOTIFICATION status event that carries the message
 * extras.
 */
package com.pelvavia.android.air;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.pelvavia.android.PushManager;
import com.pelvavia.android.air.nativeExtensions.C2DMExtension;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirNotificationHandServiceTest {

    @Test
    public void deliveredMessageReachesTheAirContext() throws Exception {
        C2DMExtension extension = new C2DMExtension();
        extension.initialize();
        FREContext context = extension.createContext("");

        Intent message = new Intent(PushManager.ACTION_MESSAGE_RECEIVED);
        message.putExtra("body", "新私信");
        message.putExtra("com_pushyun_nid", "9");
        Robolectric.buildIntentService(AirNotificationHandService.class, message).create().handleIntent();

        List<String[]> events = context.getStatusEvents();
        assertEquals(1, events.size());
        assertEquals("COMING_FROM_NOTIFICATION", events.get(0)[0]);
        // The event's level field holds the extras as a JSON object with string values, so "9"
        // stays a string.
        JSONObject payload = new JSONObject(events.get(0)[1]);
        assertEquals("新私信", payload.getString("body"));
        assertEquals("9", payload.getString("com_pushyun_nid"));
    }
}
