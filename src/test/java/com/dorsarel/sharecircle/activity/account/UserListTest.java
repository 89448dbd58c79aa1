/*
 * Tests the shared user-list screen in its three modes, chosen by the STATUS extra: one's
 * followers, whom a user follows, and a circle's members. The open helper builds the screen the
 * way the profile tabs and circle rows start it. Each test seeds followings or circle memberships
 * in the stub store under its lock and then waits for a row count that counts only once the list
 * has laid out a row. Paging and per-row follow state are checked through the list's views.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.view.ActionBar;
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

@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @Before
    public void setUp() {
        // Starts every test from an empty stub server, so the 21 fans and the one-row and two-row
        // lists hold only what the test adds.
        ApiServer.shared().reset();
    }

    /** Opens the list as AccountActivity's tabs and MyCircleActivity's rows do. */
    private static CommonUserListActivity open(int profileId, int status, int circleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonUserListActivity.class);
        intent.putExtra("PROFILE_ID", profileId);
        intent.putExtra("STATUS", status);
        // A circle id of 0 or less leaves the CIRCLE extra off the intent entirely.
        if (circleId > 0) intent.putExtra("CIRCLE", circleId);
        return Robolectric.buildActivity(CommonUserListActivity.class, intent).setup().get();
    }

    private static ListView rows(CommonUserListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.myFollower_listView)).getRefreshableView();
    }

    /** Rows in the list's adapter, once the list has laid out its first row (else -1). */
    private static int count(ListView rows) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) rows.getAdapter();
        // Returns -1 until there are at least two children, the header plus a row. A wait on an
        // expected count then cannot pass while the adapter is filled but nothing is drawn yet.
        return rows.getChildCount() > 1 ? a.getWrappedAdapter().getCount() : -1;
    }

    /** One's followers, 20 a page; pulling up at the end loads the rest. */
    @Test
    public void listsFollowersPageByPage() {
        Profile me = AppTests.signIn("d3-me");
        for (int i = 0; i < 21; i++) {
            ApiStore.User fan = AppTests.user("d3-fan" + i);
            synchronized (Profiles.store()) {
                fan.followings.add(me.userId);
            }
        }
        // With 21 fans, status 17 lists the first page of 20, titled 我的粉丝. The pull-up then brings
        // the total to 21.
        CommonUserListActivity activity = open(me.userId, 17, 0);
        ListView rows = rows(activity);
        AppTests.waitFor(() -> count(rows) == 20);
        assertEquals("我的粉丝", title(activity));
        assertEquals("d3-fan0", ((TextView) rows.findViewById(R.id.myFollower_name)).getText().toString());
        Profiles.pullUp((PullToRefreshListView) activity.findViewById(R.id.myFollower_listView));
        AppTests.waitFor(() -> count(rows) == 21);
    }

    private static String title(CommonUserListActivity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_middle)).getText().toString();
    }

    /** Whom another user follows, each row with its follow state for the viewer. */
    @Test
    public void listsWhomAUserFollows() {
        ApiStore.User other = AppTests.user("d4-other");
        ApiStore.User star = AppTests.user("d4-star");
        Profile me = AppTests.signIn("d4-me");
        synchronized (Profiles.store()) {
            other.followings.add(star.id);
            AppTests.user("d4-me").followings.add(star.id);
        }
        CommonUserListActivity activity = open(other.id, 18, 0);
        ListView rows = rows(activity);
        AppTests.waitFor(() -> count(rows) == 1);
        assertEquals("TA关注的人", title(activity));
        assertEquals("d4-star", ((TextView) rows.findViewById(R.id.myFollower_name)).getText().toString());
        assertEquals("取消关注", ((TextView) rows.findViewById(R.id.myFollower_ok_btn)).getText().toString());
    }

    /** The members of a circle; one's own row has no follow button. */
    @Test
    public void listsTheMembersOfACircle() {
        Profile me = AppTests.signIn("d6-me");
        ApiStore.User other = AppTests.user("d6-other");
        synchronized (Profiles.store()) {
            AppTests.user("d6-me").circles.add(4);
            other.circles.add(4);
            AppTests.user("d6-outsider").circles.add(1);
        }
        CommonUserListActivity activity = open(me.userId, 20, 4);
        ListView rows = rows(activity);
        AppTests.waitFor(() -> count(rows) == 2 && rows.getChildCount() > 2);
        assertEquals("圈子里的人", title(activity));
        // Child 1 is the first data row, which the test expects to be my own. Its button is
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.myFollower_ok_btn).getVisibility());
        assertEquals("d6-other", ((TextView) rows.getChildAt(2).findViewById(R.id.myFollower_name)).getText().toString());
    }
}
