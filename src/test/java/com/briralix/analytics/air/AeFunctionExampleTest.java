/*
 * Routes agent calls through the extension's function object, as an ActionScript host would, and
 * checks that they arrive at the shared collector. Arguments travel as strings: name/value pairs
 * after the category and action, or a JSON text, become the event's kv object.
 */
package com.briralix.analytics.air;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CollectorServer;

/**
 * Example of AIR's part: the host binds a context to its activity, and ActionScript calls the
 * extension's AeFunction with the AeAgent method name and its arguments. Prints what reached the
 * collector. Run: mvn -B -o test -Dtest=AeFunctionExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class AeFunctionExampleTest {
    @Test
    public void airCallsReachTheCollector() throws Exception {
        CollectorServer collector = CollectorServer.shared();
        // The shared collector may hold entries from other tests, so it is emptied first.
        collector.clear();
        // setup takes the activity through its creation so that it can be bound to the context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext context = new FREContext() {
            @Override
            public Map<String, FREFunction> getFunctions() {
                return Collections.<String, FREFunction>singletonMap("AeFunction", new AeFunction());
            }

            @Override
            public void dispose() {
            }
        };
        // The context gets its activity before any function is called through it.
        context.setActivity(activity);
        FREFunction ae = context.getFunctions().get("AeFunction");

        call(context, ae, "openAELog");
        call(context, ae, "trackPageBegin", "AirStage");
        call(context, ae, "onEvent", "Game", "start", "mode", "easy");
        call(context, ae, "onKVEvent", "Game", "score", "{\"points\":120}");
        await(() -> stored(activity) == 3);   // launch + 2 events written
        call(context, ae, "flush");
        // Waits until the flushed launch and the two events have arrived.
        await(() -> collector.logs().size() >= 3);

        for (JsonObject batch : collector.batches()) System.out.println("collector received: " + batch);
        Map<String, JsonObject> kv = new HashMap<>();
        // Keyed by action, so "start" and "score" each map to their kv object.
        for (JsonObject e : of(collector.logs(), "event")) kv.put(e.get("action").getAsString(), e.getAsJsonObject("kv"));
        assertEquals("easy", kv.get("start").get("mode").getAsString());
        assertEquals(120, kv.get("score").get("points").getAsInt());
        assertEquals(1, of(collector.logs(), "launch").size());
    }

    /**
     * Wraps each string in an FREObject, keeping their order, and passes the array to the function
     * as its arguments.
     */
    private static void call(FREContext context, FREFunction function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject(args[i]);
        function.call(context, objects);
    }
}
