/*
 * Checks the tag and user variable calls of `PushManager` against the stub push server. A device
 * is registered first; the direct calls return their ack code at once, and the background calls
 * deliver it to a callback on the main looper. After each group the device's tags and variables on
 * the server are compared. A final unregister that contains a tag with a space is rejected with
 * 402, and the tag set stays as it was.
 */
package com.pelvavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.pelvavia.android.common.PushResponse;
import com.pelvavia.android.register.RegisterAssistant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTagsTest {

    @Test
    public void tagsAndUserVarsReachTheServerDirectlyAndInBackground() throws Exception {
        PushServer server = PushServer.shared();
        Application app = PushTestSupport.setUp();
        // Every call below applies to this one registered device.
        PushServer.Device device = server.device(PushTestSupport.register(app));

        assertEquals(0, PushManager.registerTag("books").getAckCode());
        assertEquals(0, PushManager.registerTags(Arrays.asList("toys", "bikes.old")).getAckCode());
        assertEquals(0, PushManager.unregisterTags(Arrays.asList("toys", "books")).getAckCode());
        assertEquals(0, PushManager.registerUserVar(Collections.singletonMap("city", "Shanghai")).getAckCode());
        // Tracing the calls: "books", then "toys" and "bikes.old" are added, then "toys" and
        // "books" are removed, which leaves only "bikes.old".
        assertEquals(new LinkedHashSet<>(Arrays.asList("bikes.old")), device.tags);
        assertEquals("Shanghai", device.userVars.get("city").getAsString());
        // The user variable is stored locally as well as on the server.
        assertEquals("Shanghai", PushPreference.instance().getUserVars().getString("city"));

        final List<Integer> codes = new ArrayList<>();
        RegisterAssistant.PushRequestCallBack callBack = new RegisterAssistant.PushRequestCallBack() {
            @Override
            public void onFinishRequest(PushResponse response) {
                // Each background result must be delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                codes.add(response.getAckCode());
            }
        };
        PushManager.registerTagsInBackground(Arrays.asList("garden", "kids"), callBack);
        PushManager.unregisterTagInBackground("kids", callBack);
        PushManager.registerUserVarInBackground(Collections.singletonMap("school", "No.3"), callBack);
        // Three calls were made, so the test waits for three callbacks.
        PushTestSupport.waitFor(() -> codes.size() == 3);
        assertEquals(Arrays.asList(0, 0, 0), codes);
        // "garden" and "kids" are added and "kids" is removed again, so "garden" joins
        // "bikes.old". Set equality ignores order.
        assertEquals(new LinkedHashSet<>(Arrays.asList("bikes.old", "garden")), device.tags);
        assertEquals("No.3", device.userVars.get("school").getAsString());

        // "old bikes" contains a space, and the whole request is refused with 402.
        assertEquals(402, PushManager.unregisterTags(Arrays.asList("garden", "old bikes")).getAckCode());
        // "garden" is still present, so a refused request removes none of its tags.
        assertEquals(new LinkedHashSet<>(Arrays.asList("bikes.old", "garden")), device.tags);
    }
}
