/*
 * Checks which items the main screen's circle feed lists, using the stub API server: for a
 * signed-in member, for a guest, and after a logout. Before each test the server, the cached
 * circle list and the saved private categories are cleared. Four items are then seeded, two for a
 * friend in circle 1 and two for a stranger. The tests switch the main list to the circle feed,
 * drive its source and method filters through FeedTests, and compare the visible titles as a set
 * once loading settles.
 */
package com.dorsarel.sharecircle.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.setting.SettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {
    private ApiStore.User friend, stranger;

    @Before
    public void items() {
        ApiServer.shared().reset();
        // mCircles is a static field, so it is cleared to keep an earlier test's circles from
        // carrying over; an empty category list keeps the feed from being narrowed by category.
        XCircleApplication.mCircles = null;
        XCircleApplication.savePrivateCategory(new java.util.ArrayList<>());
        friend = AppTests.user("a2friend");
        stranger = AppTests.user("a2stranger");
        // The friend belongs to circle 1, which the signed-in user joins in the first test.
        friend.circles.add(1);
        FeedTests.item(friend, "自行车", 7, 3, 9);
        FeedTests.item(friend, "婴儿车", 6, 2, 9);
        FeedTests.item(stranger, "书架", 3, 1, 9);
        // The circle feed never lists 台灯 in these tests, while the discovery feed does.
        FeedTests.item(stranger, "台灯", 3, 2, 1);
    }

    private ListView circleFeed(MainActivity main) {
        // Tapping the right tab switches the main list to the circle feed. The same ListView is
        // returned, so callers keep using it after switching back.
        main.findViewById(R.id.right_layout).performClick();
        return ((PullToRefreshListView) main.findViewById(R.id.main_list)).getRefreshableView();
    }

    private static void shows(ListView list, String... titles) {
        // The titles are compared as sets, so row order and repeated rows do not matter; settle
        // repeats the check until it holds.
        FeedTests.settle(() -> new HashSet<>(FeedTests.rows(list, R.id.discovery_item_title))
                .equals(new HashSet<>(Arrays.asList(titles))));
    }

    /** The city, then my circles, then only what is given away. */
    @Test
    public void circleFeedFiltersBySourceAndMethod() {
        AppTests.signIn("a2me");
        // Joining circle 1 directly in the store makes the friend's items match the "我的圈子" source.
        ApiServer.shared().store().user("a2me").circles.add(1);
        ListView list = circleFeed(FeedTests.startMain());
        shows(list, "自行车", "婴儿车", "书架");

        list.getRootView().findViewById(R.id.filter_source).performClick();
        FeedTests.choose("我的圈子");
        shows(list, "自行车", "婴儿车");
        list.getRootView().findViewById(R.id.filter_method).performClick();
        FeedTests.choose("赠送");
        shows(list, "婴儿车");
        assertEquals("赠送", ((TextView) list.getRootView().findViewById(R.id.filter_method_text)).getText());
    }

    /** Signed out, the circle feed carries the hint row, and tapping it asks to sign in. */
    @Test
    public void signedOutSeesHintAndLoginPrompt() {
        // Removing the profile and the cookie leaves the app signed out before the main screen
        // starts.
        XCircleApplication.removeCurrentProfile();
        XCircleApplication.saveCookie("");
        ListView list = circleFeed(FeedTests.startMain());
        shows(list, "自行车", "婴儿车", "书架");
        // The first row after the header views is the hint row; getView builds it so its click can
        // be fired without any layout.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_title);
        assertEquals("登录", title.getText().toString());
    }

    /** On the circle feed the user logs out in the settings: that feed, then the discovery feed, show the item added since. */
    @Test
    public void circleFeedReloadsAfterLogout() {
        AppTests.signIn("a2leaver");
        MainActivity main = FeedTests.startMain();
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.main_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the feed's own delayed refresh
        // The first load must be finished with no calls pending, so the item added below can only
        // appear through the reload that logout triggers.
        FeedTests.settle(() -> !pull.isRefreshing() && AppTests.callsDone());
        ListView list = circleFeed(main);
        shows(list, "自行车", "婴儿车", "书架");
        FeedTests.settle(() -> !pull.isRefreshing() && AppTests.callsDone());

        // Added after both loads, so seeing it listed proves that the feeds reloaded.
        FeedTests.item(stranger, "电风扇", 3, 1, 9);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(main, SettingActivity.class)).setup().get();
        // Logging out from the settings screen reloads the circle feed, which then lists the new
        // item as well.
        setting.findViewById(R.id.setting_logout).performClick();
        shows(list, "电风扇", "自行车", "婴儿车", "书架");
        main.findViewById(R.id.left_layout).performClick();   // the discovery feed reloads too
        shows(list, "电风扇", "自行车", "婴儿车", "书架", "台灯");
    }
}
