/*
 * Runs the discovery feed end to end against the stub API server. It seeds 22 items in the
 * followed category and one in another category, then starts the main screen. It checks the first
 * page, a pull-down refresh, a pull-up second page, and a row tap that starts the detail screen
 * with that item's id. Last, it switches category through the filter popup. Every wait goes
 * through FeedTests.settle, which moves the main looper's clock on until a condition about the
 * list holds.
 */
package com.dorsarel.sharecircle.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedTest {
    /**
     * The feed of the followed categories, pulled down to refresh, a second page on pulling up, a tap opens the
     * item, then one category.
     */
    @Test
    public void feedShowsFollowedCategoriesPagesAndOpensItem() {
        // The server store is shared across tests, so it is reset first to keep earlier items and
        // ids out of this feed.
        ApiServer.shared().reset();
        ApiStore.User owner = AppTests.user("a1owner");
        // Items are created in order, so the newest, "手机21", leads the feed. A page of 20 shows
        // 手机21 down to 手机2 and leaves 手机1 and 手机0 for the next page.
        for (int i = 0; i < 22; i++) FeedTests.item(owner, "手机" + i, 1, 3, 1);
        // This item is in a category the user does not follow, so it must stay out of the feed
        // until the filter picks "服饰".
        FeedTests.item(owner, "外套", 4, 2, 1);
        // With category 1 as the only followed one, the feed lists only the 22 phone items.
        FeedTests.follow(1, "数码");

        MainActivity main = FeedTests.startMain();
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.main_list);
        ListView list = pull.getRefreshableView();
        // The first load is asynchronous; 20 rows means one full page has arrived.
        FeedTests.settle(() -> FeedTests.rows(list, R.id.discovery_item_title).size() == 20);
        List<String> titles = FeedTests.rows(list, R.id.discovery_item_title);
        assertEquals("手机21", titles.get(0));
        assertFalse(titles.contains("外套"));

        FeedTests.item(owner, "新手机", 1, 3, 1);
        // A downward drag from y 20 to 300 pulls the list's top to refresh, which should bring the
        // newly added item to row 0.
        FeedTests.drag(pull, 20, 300);
        FeedTests.settle(() -> FeedTests.rows(list, R.id.discovery_item_title).get(0).equals("新手机"));

        FeedTests.scrollToEnd(list);
        // Once the last row shows, an upward drag asks for the next page. The 23 expected rows are
        // the 20 of the refreshed first page plus 手机2, 手机1 and 手机0, so row 22 is 手机0.
        FeedTests.drag(pull, 300, 20);
        FeedTests.settle(() -> FeedTests.rows(list, R.id.discovery_item_title).size() == 23);
        assertEquals("手机0", FeedTests.rows(list, R.id.discovery_item_title).get(22));

        // The row is taken from the list's laid-out children rather than built through the
        // adapter, so the click goes through a view the list really shows.
        View row = FeedTests.shownRow(list, R.id.discovery_item_title);
        String title = ((TextView) row.findViewById(R.id.discovery_item_title)).getText().toString();
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The expected id is looked up in the store by the tapped row's title. The extra's default
        // of 0 would not match any id the store handed out.
        assertEquals(FeedTests.itemId(title), open.getIntExtra(DetailActivity.ITEM_ID_CODE, 0));

        // Waits for the last pull's load to end, so its reply cannot land on the list after the
        // filtered one.
        FeedTests.settle(() -> !pull.isRefreshing());
        main.findViewById(R.id.filter_categoty).performClick();
        FeedTests.choose("服饰");
        FeedTests.settle(() -> FeedTests.rows(list, R.id.discovery_item_title).equals(Arrays.asList("外套")));
        // The filter's header should now name the chosen category.
        assertEquals("服饰", ((TextView) main.findViewById(R.id.filter_category_text_discovery)).getText().toString());
    }
}
