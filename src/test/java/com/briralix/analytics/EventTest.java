/*
 * Covers plain, key-value, timed and tag-view events, and the level-up entries that user info and
 * level changes produce. The first test collects events into a map keyed by category, so each of
 * the four categories must be distinct. The second test checks a key-value event that was begun
 * without a map.
 */
package com.briralix.analytics;

import static com.briralix.analytics.AnalyticsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    @Test
    public void eventsCarryUserIdInfoAndLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        AeAgent.setUserId(app, "u1");
        HashMap<String, String> info = new HashMap<>();
        info.put("level", "3");
        info.put("name", "Ann");
        AeAgent.setUserInfo(app, info);   // level_up to 3
        AeAgent.setLevel(app, 4);          // level_up 3 -> 4
        AeAgent.onEvent(app, "Post", "begin_post");
        Map<String, Object> kv = new HashMap<>();
        kv.put("item", "42");
        AeAgent.onKVEvent(app, "Share", "weibo", kv);
        AeAgent.onEventDuration(app, "Play", "boss", 10);
        AeAgent.onEventBegin(app, "Load", "page");
        // Sleeps past one second so the measured duration of the Load event is at least 1.
        Thread.sleep(1100);
        AeAgent.onEventEnd(app, "Load", "page");
        AeAgent.onTagView(app, "summer");

        // Seven entries: two level_up, four event and one e_tv, with setUserId adding none.
        List<JsonObject> logs = sent(app, collector, 7);
        Map<String, JsonObject> events = new HashMap<>();
        for (JsonObject e : of(logs, "event")) events.put(e.get("category").getAsString(), e);
        assertEquals(4, events.size());
        JsonObject post = events.get("Post");
        // Post is sent after setLevel(4), so it carries 4, not the 3 taken from user info.
        assertEquals(4, post.get("level").getAsInt());
        assertEquals("Ann", post.getAsJsonObject("user_info").get("name").getAsString());
        // A plain event carries neither a duration nor a kv object.
        assertFalse(post.has("duration") || post.has("kv"));
        assertEquals("42", events.get("Share").getAsJsonObject("kv").get("item").getAsString());
        assertEquals(10, events.get("Play").get("duration").getAsLong());
        assertTrue(events.get("Load").get("duration").getAsLong() >= 1);
        JsonObject tag = of(logs, "e_tv").get(0);
        assertEquals("summer", tag.get("tg").getAsString());
        assertEquals("u1", tag.get("user_id").getAsString());
        List<JsonObject> levels = of(logs, "level_up");
        assertEquals(2, levels.size());
        // has is checked first because a level_up entry need not carry old_level; the entry for
        // the 3 -> 4 change must have it.
        assertTrue(levels.stream().anyMatch(l -> l.has("old_level") && l.get("old_level").getAsInt() == 3));
    }

    /** A KV event begun with no kv map is sent, without kv, when it ends. */
    @Test
    public void kvEventBegunWithoutKvIsSentAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CollectorServer collector = start(app);
        // A null kv map is accepted at begin, and the entry is sent when the event ends.
        AeAgent.onKVEventBegin(app, "Upload", "photo", null);
        AeAgent.onKVEventEnd(app, "Upload", "photo");

        JsonObject upload = of(sent(app, collector, 1), "event").stream()
                .filter(e -> e.get("category").getAsString().equals("Upload")).findFirst().get();
        assertEquals("photo", upload.get("action").getAsString());
        assertFalse(upload.has("kv"));
    }
}
