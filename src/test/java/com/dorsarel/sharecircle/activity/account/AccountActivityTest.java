/*
 * Checks AccountActivity against the stub API: another user's profile with counts, item grids,
 * distance and full-size avatar; one's own profile; the logged-out route from MainActivity through
 * NoAccountActivity to login; and a user link that opens a profile. Data is put into the shared
 * store with AppTests and Profiles, and the screen is opened with a profile id extra or a view
 * Intent. The profile arrives from the server on another thread, so each check first waits for the
 * loading view to go away.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.adapter.AccountAdapter;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.dorsarel.sharecircle.common.PhotoViewActivity;
import com.dorsarel.sharecircle.model.Avatar;
import com.dorsarel.sharecircle.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Before
    public void setUp() {
        // The store is shared across tests, so it is reset before each one.
        ApiServer.shared().reset();
    }

    /**
     * Opens the profile screen for one user id through the PROFILE_ID extra, fully set up.
     */
    private static AccountActivity open(int profileId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
        intent.putExtra(AccountActivity.PROFILE_ID, profileId);
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of the TextView with that id under root; it fails with an exception if the id
     * is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Another user's profile (counts, active and sold grids, address with distance, full-size avatar), then one's own. */
    @Test
    public void showsAnotherUsersProfileAndOnesOwn() {
        ApiStore.User other = AppTests.user("d1-other");
        Profiles.address(other, 111, "张江路1号", 31.20, 121.59);
        Profiles.item(other, "台灯", "active");
        Profiles.item(other, "书架", "active");
        ApiStore.Item bike = Profiles.item(other, "自行车", "archived");
        ApiStore.User fan = AppTests.user("d1-fan");
        // These lists are changed under the store's lock because server threads read them: the fan
        // follows other, other joins circle 1, and other likes the archived bike.
        synchronized (Profiles.store()) {
            fan.followings.add(other.id);
            other.circles.add(1);
            bike.likers.add(other.id);
        }
        // Signing in after the seeding makes the viewer a user other than the one shown, so the
        // follow button appears.
        Profile me = AppTests.signIn("d1-me");
        // The viewer's position sets the expected distance: 0.1 degree of latitude is about 11.1
        // km and 0.09 degree of longitude at 31° is about 8.6 km from the address at 31.20,
        // 121.59, so √(11.1²+8.6²) ≈ 14 km.
        XCircleApplication.latitude = 31.30;
        XCircleApplication.longitude = 121.50;

        final AccountActivity activity = open(other.id);
        final View head = activity.findViewById(R.id.account_pic).getRootView();
        // Waiting on tab 3 and the loading view together makes sure the counts are filled in, not
        // the layout's defaults.
        AppTests.waitFor(() -> "1".equals(text(head, R.id.account_tab_text3))
                && activity.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        assertEquals("加关注", text(head, R.id.account_focus));
        assertEquals("1 0 1", text(head, R.id.account_tab_text1) + " " + text(head, R.id.account_tab_text2) + " "
                + text(head, R.id.account_tab_text4));
        assertEquals("上海市浦东新区（相距14KM）", text(head, R.id.account_address));

        StickyListHeadersListView list = activity.findViewById(R.id.profile_list);
        final AccountAdapter grid = (AccountAdapter) list.getAdapter();
        // Two active items give one grid row whose second image becomes visible, so waiting on
        // image2 waits for both items.
        AppTests.waitFor(() -> grid.getView(0, null, list).findViewById(R.id.account_item_image2).getVisibility()
                == View.VISIBLE);
        assertEquals(1, grid.getCount());
        // the "sold" tab
        grid.getHeaderView(0, null, list).findViewById(R.id.profile_tab_right).performClick();
        // After the switch, the row shows only the sold item: its tag is visible and the second
        // image slot is invisible.
        AppTests.waitFor(() -> grid.getView(0, null, list).findViewById(R.id.account_item_tag1).getVisibility()
                == View.VISIBLE);
        assertEquals(View.INVISIBLE, grid.getView(0, null, list).findViewById(R.id.account_item_image2).getVisibility());

        // Tapping the avatar opens PhotoViewActivity with an Avatar whose large URL points at the
        // stub server; the viewer then holds one page.
        activity.findViewById(R.id.account_pic).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), full.getComponent().getClassName());
        Avatar avatar = full.getParcelableExtra(PhotoViewActivity.KEY_AVATAR);
        assertTrue(avatar.avatarL.startsWith(ApiServer.shared().url()));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, full).setup().get();
        assertEquals(1, ((com.dorsarel.sharecircle.common.HackyViewPager) photo.findViewById(R.id.view_pager)).getAdapter().getCount());

        // one's own profile: no follow button, the full address and the followed-category count
        final AccountActivity own = open(me.userId);
        // On one's own profile, findViewById finds no follow button at all but does find an edit
        // button, and tab 3 reads 0 because this user followed nothing.
        AppTests.waitFor(() -> own.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        assertNotNull(own.findViewById(R.id.account_edit_profile));
        assertEquals(null, own.findViewById(R.id.account_focus));
        assertEquals("0", text(own.findViewById(R.id.account_pic).getRootView(), R.id.account_tab_text3));
    }

    /** Logged out: the main screen's profile button opens NoAccountActivity, whose button leads to login. */
    @Test
    public void loggedOutProfileButtonLeadsToLogin() {
        // The profile button is looked up once the action bar exists; with no signed-in user it
        // leads to NoAccountActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.waitFor(() -> main.findViewById(R.id.ab_right_container) != null);
        main.findViewById(R.id.ab_right_container).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoAccountActivity.class.getName(), next.getComponent().getClassName());

        NoAccountActivity none = Robolectric.buildActivity(NoAccountActivity.class, next).setup().get();
        none.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user link with a trailing slash (tapped in another app) opens that user's profile with their name on top. */
    @Test
    public void userLinkOpensThatProfile() {
        ApiStore.User other = AppTests.user("link-other");
        AppTests.signIn("link-me");
        // The trailing slash checks that the user id is still read from the link's path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sharecircle://user/" + other.id + "/"));
        // setClass sends the view Intent straight to AccountActivity, as a resolved link would.
        link.setClass(RuntimeEnvironment.getApplication(), AccountActivity.class);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, link).setup().get();
        AppTests.waitFor(() -> activity.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        assertEquals("link-other", ((TextView) activity.findViewById(R.id.actionbar_middle)).getText().toString());
        assertEquals("加关注", text(activity.findViewById(R.id.account_pic).getRootView(), R.id.account_focus));
    }
}
