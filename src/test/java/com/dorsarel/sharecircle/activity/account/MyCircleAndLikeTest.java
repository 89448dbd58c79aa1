/*
 * Tests the screens that list a user's circles and a user's liked items, filled from the stub
 * server through a pull-to-refresh list. Each screen gets the profile id in its intent, waits
 * until the wrapped adapter's count and the laid-out children are both ready, and then reads row
 * texts by child index, with the header at child 0. Row clicks are checked by the intents they
 * record rather than by running the next screen. Paging is driven by the shared pull-up gesture,
 * and an expired session is simulated by clearing the server's sessions.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Profile;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCircleAndLikeTest {

    @Before
    public void setUp() {
        ApiServer.shared().reset();
    }

    private static Intent fromProfile(Class<?> screen, int profileId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(AccountActivity.PROFILE_ID, profileId);
        return intent;
    }

    /**
     * Counts data rows only, because the wrapped adapter excludes the list header.
     */
    private static int count(ListView rows) {
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(ListView rows, int row, int id) {
        // Child 0 is the header, so data row n is child n + 1. This holds only while the list is
        // not scrolled.
        return ((TextView) rows.getChildAt(row + 1).findViewById(id)).getText().toString();
    }

    /** Another user's circles with their city and district (locations as the app's start stored them); a row
     * opens the circle's members. */
    @Test
    public void listsAUsersCircles() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The circle rows show city and district from the local location cache. The splash screen
        // fills that cache, so the test waits for location 111 before the list can show 上海市 浦东新区.
        AppTests.waitFor(() -> DBCache.getInstance().getLocation(111) != null);
        ApiStore.User other = AppTests.user("d5-other");
        synchronized (Profiles.store()) {
            other.circles.add(1);
            other.circles.add(4);
        }
        AppTests.signIn("d5-me");
        MyCircleActivity activity = Robolectric.buildActivity(MyCircleActivity.class,
                fromProfile(MyCircleActivity.class, other.id)).setup().get();
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.myCircle_listView)).getRefreshableView();
        AppTests.waitFor(() -> count(rows) == 2 && rows.getChildCount() > 2);
        assertEquals("TA在的圈子", ((TextView) activity.findViewById(R.id.actionbar_middle)).getText().toString());
        assertEquals("云帆科技", text(rows, 0, R.id.myCircle_name));
        assertEquals("上海市 浦东新区", text(rows, 0, R.id.myCircle_location));
        assertEquals("复旦大学", text(rows, 1, R.id.myCircle_name));

        // Child 2 at position 2 is the second data row, 复旦大学. Its intent must carry that circle's
        // id, 4, the second id added above.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonUserListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(20, members.getIntExtra("STATUS", 0));
        assertEquals(4, members.getIntExtra("CIRCLE", 0));
    }

    /** One's liked items, sold ones too, deleted ones not, 20 a page; a row opens the item. */
    @Test
    public void listsLikedItems() {
        Profile me = AppTests.signIn("d7-me");
        ApiStore.User owner = AppTests.user("d7-owner");
        // Nineteen liked items plus lamp, bike and the deleted book make 22 likes. The deleted one
        // is not listed and 椅子 is not liked, so 21 rows are expected: 20 on the first page and 1
        // after pulling up.
        for (int i = 0; i < 19; i++) {
            ApiStore.Item it = Profiles.item(owner, "物品" + i, "active");
            synchronized (Profiles.store()) {
                it.likers.add(me.userId);
            }
        }
        ApiStore.Item lamp = Profiles.item(owner, "台灯", "active");
        ApiStore.Item bike = Profiles.item(owner, "自行车", "archived");
        ApiStore.Item gone = Profiles.item(owner, "旧书", "deleted");
        Profiles.item(owner, "椅子", "active");
        synchronized (Profiles.store()) {
            lamp.likers.add(me.userId);
            bike.likers.add(me.userId);
            gone.likers.add(me.userId);
        }
        MyLikeActivity activity = Robolectric.buildActivity(MyLikeActivity.class,
                fromProfile(MyLikeActivity.class, me.userId)).setup().get();
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.myLike_listView)).getRefreshableView();
        AppTests.waitFor(() -> count(rows) == 20 && rows.getChildCount() > 2);
        assertEquals("我喜欢的物品", ((TextView) activity.findViewById(R.id.actionbar_middle)).getText().toString());
        // Bike was made after lamp and comes first, so the test expects the most recently created
        // items at the top.
        assertEquals("自行车", text(rows, 0, R.id.discovery_item_title));
        assertEquals("台灯", text(rows, 1, R.id.discovery_item_title));
        assertEquals("赠送", text(rows, 1, R.id.discovery_item_cash));

        // The second data row is the lamp, so the detail intent must carry the lamp's id.
        rows.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lamp.itemId, detail.getIntExtra(DetailActivity.ITEM_ID_CODE, 0));

        Profiles.pullUp((PullToRefreshListView) activity.findViewById(R.id.myLike_listView));
        AppTests.waitFor(() -> count(rows) == 21);
    }

    /** My circles first fail to load (the session had expired); after signing in again, pulling up loads them. */
    @Test
    public void pullUpAfterFailedFirstLoadLoadsCircles() {
        ApiStore.User me = AppTests.user("circles-expired");
        AppTests.signIn("circles-expired");
        synchronized (Profiles.store()) {
            // Clearing the sessions after sign-in leaves the app holding a session the server no
            // longer knows, so the screen's first load fails.
            Profiles.store().sessions.clear();
            me.circles.add(1);
        }
        MyCircleActivity activity = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
        PullToRefreshListView view = activity.findViewById(R.id.myCircle_listView);
        // Waits until the failed first load has finished, so the second sign-in cannot race it.
        AppTests.waitFor(AppTests::callsDone);
        AppTests.signIn("circles-expired");
        Profiles.pullUp(view);
        AppTests.waitFor(() -> count(view.getRefreshableView()) == 1 && view.getRefreshableView().getChildCount() > 1);
        assertEquals("云帆科技", text(view.getRefreshableView(), 0, R.id.myCircle_name));
    }
}
