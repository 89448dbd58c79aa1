/*
 * Drives the follow button on a user's profile screen and the follow buttons in the rows of the
 * followers list against the stub API server, then checks both the server's following sets and
 * what the screens show. A profile screen is built with the profile id in its intent, and its
 * followers tab starts the list screen, whose intent is replayed into a new list activity. Every
 * read or write of the stub store's user data takes the store's lock. The follows helper polls the
 * server's state while waitFor polls the UI, so each step waits for both.
 */
package com.dorsarel.sharecircle.activity.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.model.Profile;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Before
    public void setUp() {
        // Clears the shared stub server, so the follower totals and the final following count see
        // only the users each test makes.
        ApiServer.shared().reset();
    }

    private static AccountActivity profile(int id) {
        // The id rides in the intent under PROFILE_ID. The helper returns only once the loading
        // view is GONE, so the follow label and the counters have already been filled from the
        // server's answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
        intent.putExtra(AccountActivity.PROFILE_ID, id);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        AppTests.waitFor(() -> activity.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        return activity;
    }

    private static boolean follows(ApiStore.User u, int id) {
        // The server side changes followings on its own thread. Reading under the store's lock,
        // the same lock the set-up blocks take, keeps contains from running while the set is being
        // changed.
        synchronized (Profiles.store()) {
            return u.followings.contains(id);
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Follow and unfollow from a profile (a user with no address), then from a row of a user list. */
    @Test
    public void followsAndUnfollowsFromProfileAndListRow() {
        ApiStore.User other = AppTests.user("d2-other");
        ApiStore.User fan = AppTests.user("d2-fan");
        synchronized (Profiles.store()) {
            fan.followings.add(other.id);
        }
        Profile me = AppTests.signIn("d2-me");
        ApiStore.User meOnServer = AppTests.user("d2-me");

        AccountActivity activity = profile(other.id);
        TextView focus = activity.findViewById(R.id.account_focus);
        TextView followers = activity.findViewById(R.id.account_tab_text3);
        assertEquals("加关注", text(focus));
        activity.findViewById(R.id.account_focus_container).performClick();
        // The other user starts with one follower, the fan. After my follow the tab reads 2, and
        // after the unfollow it reads 1 again. Waiting for the button to be enabled as well means
        // the next click lands only once the screen has finished handling the last answer.
        AppTests.waitFor(() -> follows(meOnServer, other.id) && "2".equals(text(followers)) && focus.isEnabled());
        assertEquals("取消关注", text(focus));
        activity.findViewById(R.id.account_focus_container).performClick();
        AppTests.waitFor(() -> !follows(meOnServer, other.id) && "1".equals(text(followers)) && focus.isEnabled());
        assertEquals("加关注", text(focus));

        // the other's followers: the fan's row
        activity.findViewById(R.id.account_tab3).performClick();
        // Clicking the followers tab only records the started intent under Robolectric, so the
        // list activity has to be built by hand from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        CommonUserListActivity list = Robolectric.buildActivity(CommonUserListActivity.class, next).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.myFollower_listView)).getRefreshableView();
        // findViewById on the ListView returns the first matching view in the tree. With one
        // follower, that is the fan's row.
        AppTests.waitFor(() -> rows.findViewById(R.id.myFollower_ok_btn) != null);
        TextView button = rows.findViewById(R.id.myFollower_ok_btn);
        assertEquals("关注", text(button));
        button.performClick();
        AppTests.waitFor(() -> follows(meOnServer, fan.id) && "取消关注".equals(text(button)));
        button.performClick();
        AppTests.waitFor(() -> !follows(meOnServer, fan.id) && "关注".equals(text(button)));
    }

    /** Logged out: the follow button offers the login screen and sends nothing. */
    @Test
    public void loggedOutFollowOffersLogin() {
        ApiStore.User other = AppTests.user("d2-lonely");
        ApiStore.User fan = AppTests.user("d2-lonely-fan");
        synchronized (Profiles.store()) {
            fan.followings.add(other.id);
        }
        // No one signs in during this test, so both follow paths should stop at the login prompt.
        AccountActivity activity = profile(other.id);
        activity.findViewById(R.id.account_focus_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_login_content),
                text(dialog.findViewById(R.id.confirm_content)));
        dialog.findViewById(R.id.confirm_submit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // and from a row of the followers list
        activity.findViewById(R.id.account_tab3).performClick();
        // The prompt from a list row comes from the list activity, so the login intent is read
        // from the list's shadow rather than from the profile's.
        CommonUserListActivity list = Robolectric.buildActivity(CommonUserListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.myFollower_listView)).getRefreshableView();
        AppTests.waitFor(() -> rows.findViewById(R.id.myFollower_ok_btn) != null);
        rows.findViewById(R.id.myFollower_ok_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录", text(dialog.findViewById(R.id.confirm_title)));
        dialog.findViewById(R.id.confirm_submit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        synchronized (Profiles.store()) {
            // The only following in the store is the fan's from set-up. A total of exactly 1
            // across all users shows that neither click sent a follow to the server.
            assertEquals(1, Profiles.store().users.values().stream().mapToInt(u -> u.followings.size()).sum());
        }
    }
}
