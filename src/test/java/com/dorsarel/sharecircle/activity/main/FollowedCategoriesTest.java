/*
 * Checks edit mode for followed categories in the filter popup. A signed-in user follows category
 * 1 both on the server and in local storage. The test enters edit mode and unticks the only
 * category; "完成" should then keep editing and leave the saved list alone. It then ticks "服饰" and
 * "图书" and expects both the local list and the server's record to become {4, 5}.
 */
package com.dorsarel.sharecircle.activity.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FollowedCategoriesTest {
    /**
     * The edit label sits in the popup's first row. It is rebuilt from the adapter on each call,
     * so it shows the label's current text.
     */
    private static TextView edit() {
        ListView list = FeedTests.popup();
        return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.filter_item_edit);
    }

    /** "修改", untick all ("完成" keeps editing), tick two, "完成" saves them here and on the server. */
    @Test
    public void editFollowedCategoriesNeedsOneAndSyncs() {
        ApiServer.shared().reset();
        AppTests.signIn("a3me");
        ApiStore.User me = ApiServer.shared().store().user("a3me");
        // The server's record matches the local follow below, so the app and the server agree at
        // the start.
        me.categories.add(1);
        FeedTests.follow(1, "数码");

        MainActivity main = FeedTests.startMain();
        main.findViewById(R.id.filter_categoty).performClick();
        assertTrue(((CheckBox) FeedTests.popupRow("数码").findViewById(R.id.filter_item_checkbox)).isChecked());
        assertEquals("修改", edit().getText().toString());
        edit().performClick();
        FeedTests.choose("数码");
        // With nothing ticked, pressing "完成" is expected to keep the popup in edit mode and keep
        // the single saved category.
        edit().performClick();
        assertEquals("完成", edit().getText().toString());
        assertEquals(1, XCircleApplication.getPrivateCategory().size());

        FeedTests.choose("服饰");
        FeedTests.choose("图书");
        edit().performClick();
        assertEquals("修改", edit().getText().toString());
        Set<Integer> want = new HashSet<>(Arrays.asList(4, 5));
        // The server's record changes asynchronously. It is read under the store's lock because
        // the stub server writes the same set.
        AppTests.waitFor(() -> {
            synchronized (ApiServer.shared().store()) {
                return me.categories.equals(want);
            }
        });
        Set<Integer> saved = new HashSet<>();
        for (Category c : XCircleApplication.getPrivateCategory()) saved.add(c.categoryId);
        assertEquals(want, saved);
        // A freshly built row should show the saved choice as ticked.
        View books = FeedTests.popupRow("图书");
        assertTrue(((CheckBox) books.findViewById(R.id.filter_item_checkbox)).isChecked());
    }
}
