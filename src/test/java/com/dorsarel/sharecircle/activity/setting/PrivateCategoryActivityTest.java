/*
 * Checks the followed-categories screen end to end. The splash activity loads categories from the
 * stub server, a user signs in and follows the first category locally, then the screen must show
 * that follow checked. Ticking the third row and pressing save must update the local list and,
 * asynchronously, the server's record for the user. All reads of the server store happen under its
 * lock, because the server writes from other threads.
 */
package com.dorsarel.sharecircle.activity.setting;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateCategoryActivityTest {

    /** The followed categories show checked; one more is ticked, saved locally and on the server. */
    @Test
    public void chooseAndSaveFollowedCategories() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At least three categories are needed, because rows 0 and 2 are used below.
        AppTests.waitFor(() -> DBCache.getInstance().getCategories().size() > 2);
        AppTests.signIn("e8-cats");
        List<Category> all = DBCache.getInstance().getCategories();
        List<Category> followed = new ArrayList<Category>();
        followed.add(all.get(0));
        // Stores the follow locally before the screen opens, so the screen can show it checked.
        XCircleApplication.savePrivateCategory(followed);

        PrivateCategoryActivity a = Robolectric.buildActivity(PrivateCategoryActivity.class).setup().get();
        // Lets the main looper run for 50 ms so the list's rows are laid out before `getChildAt`
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView list = a.findViewById(R.id.categoty_list);
        // Row 0 shows category 0, so the list keeps the order of `DBCache`.
        assertEquals(all.get(0).name, ((TextView) list.getChildAt(0).findViewById(R.id.filter_item_title)).getText());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.filter_item_checkbox)).isChecked());
        // Clicking a row toggles its checkbox; row 2 was not followed, so it becomes checked.
        list.getChildAt(2).performClick();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.filter_item_checkbox)).isChecked());
        // The action bar's right button saves and closes the screen.
        a.findViewById(R.id.actionbar_right).performClick();
        assertTrue(a.isFinishing());
        // Two follows: category 0 from before and category 2 just ticked.
        assertEquals(2, XCircleApplication.getPrivateCategory().size());
        ApiStore store = ApiServer.shared().store();
        // The server update is sent in the background, so the test polls until the user's record
        // holds both follows.
        AppTests.waitFor(() -> {
            synchronized (store) {
                return store.user("e8-cats").categories.size() == 2;
            }
        });
        synchronized (store) {
            // The comparison is between sets, so the order the categories were saved in does not
            // matter.
            assertEquals(Set.of(all.get(0).categoryId, all.get(2).categoryId), store.user("e8-cats").categories);
        }
    }
}
