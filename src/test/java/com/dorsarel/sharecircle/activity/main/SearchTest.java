/*
 * Checks the search screen opened from the main screen's left action-bar button. It loads hot
 * keywords and shows the "@发现" tag. Enter searches the typed keyword and lists matching items, and
 * the keyword is stored at the head of a history capped at ten. A fresh search screen shows that
 * history, and its clear button empties it both on screen and in storage.
 */
package com.dorsarel.sharecircle.activity.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Reads the group's child views directly; every child is expected to be a TextView.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Hot keywords, a typed keyword lists its items, the history keeps the last ten and is cleared. */
    @Test
    public void searchShowsHotWordsFindsItemsKeepsAndClearsHistory() {
        ApiServer.shared().reset();
        ApiStore.User owner = AppTests.user("a4owner");
        FeedTests.item(owner, "儿童自行车", 7, 3, 1);
        FeedTests.item(owner, "手机", 1, 3, 1);
        List<String> history = new ArrayList<>();
        // Ten entries, 旧9 down to 旧0, make the history already full.
        for (int i = 9; i >= 0; i--) history.add("旧" + i);
        // The history is stored before the screen opens, so the search screen reads it at start.
        XCircleApplication.saveObject(SearchFragment.KEY_HISTORY_LIST, history);

        MainActivity main = FeedTests.startMain();
        main.findViewById(R.id.ab_left_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The search screen is built from the intent the main screen started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.search_hot);
        FeedTests.settle(() -> hot.getChildCount() > 0);
        // Hot keywords come from the stub server, and their order must match exactly.
        assertEquals(Arrays.asList("自行车", "手机", "书架", "婴儿车", "显示器", "羽毛球拍"), texts(hot));
        assertEquals("@发现", ((TextView) search.findViewById(R.id.search_tag)).getText().toString());

        EditText box = (EditText) search.findViewById(R.id.search_edittext);
        box.setText("自行车");
        // Only the key-down of Enter is sent, so the search has to start on key-down.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        FeedTests.settle(() -> search.findViewById(R.id.main_list) != null);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.main_list)).getRefreshableView();
        // Of the two items, only "儿童自行车" contains the keyword.
        FeedTests.settle(() -> FeedTests.rows(list, R.id.discovery_item_title).equals(Arrays.asList("儿童自行车")));
        // The new keyword goes first and the oldest entry drops out, giving [自行车, 旧9 … 旧1], still
        // ten entries.
        List<String> kept = new ArrayList<>(history.subList(0, 9));
        kept.add(0, "自行车");
        assertEquals(kept, XCircleApplication.getObject(SearchFragment.KEY_HISTORY_LIST));

        // A second screen from the same intent must show the stored history in that order.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals(kept, texts((ViewGroup) again.findViewById(R.id.search_history)));
        again.findViewById(R.id.search_clear).performClick();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.search_history)).getChildCount());
        // After clearing, the stored value must be an empty list rather than missing.
        assertTrue(((List<?>) XCircleApplication.getObject(SearchFragment.KEY_HISTORY_LIST)).isEmpty());
    }
}
