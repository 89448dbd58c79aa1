/*
 * Shared helpers for the feed and message tests. They seed the stub server's store under its lock
 * and start MainActivity the way the launcher would. They read row texts out of list adapters and
 * the filter popup, and fake scrolls and finger drags. settle is the common wait: it moves
 * Robolectric's main-looper clock on in 20 ms steps until a condition holds, with short real
 * sleeps so background calls can answer. Most helpers call settle themselves, so they must run on
 * the test thread and not inside a looper task.
 */
package com.dorsarel.sharecircle.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.conncetion.APIConnectionManager;
import com.dorsarel.sharecircle.databse.DBCache;
import com.dorsarel.sharecircle.model.Category;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import stubs.ApiStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feed test support: items on the server, the app started from its launcher, texts of a list. */
public final class FeedTests {
    private FeedTests() {
    }

    /** Saves one category as the only one the user follows, as the app keeps the user's choice. */
    static void follow(int categoryId, String name) {
        Category category = new Category();
        category.categoryId = categoryId;
        category.name = name;
        List<Category> followed = new ArrayList<>();
        followed.add(category);
        XCircleApplication.savePrivateCategory(followed);
    }

    /** An active item of the owner on the server. */
    static ApiStore.Item item(ApiStore.User owner, String title, int category, int method, int location) {
        ApiStore store = ApiServer.shared().store();
        // The stub server reads the store while it answers the app's calls, so the item is filled
        // and added while the store is locked.
        synchronized (store) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = store.nextId();
            it.ownerId = owner.id;
            it.title = title;
            it.categoryId = category;
            it.exchangeMethodId = method;
            it.locationId = location;
            // Only exchange method 3 gets a price. For example, item(owner, "手机0", 1, 3, 1) gets
            // 30, and any other method gets -1.
            it.price = method == 3 ? 30 : -1;
            // The address is made from the new id; an item with id 7 gets "地址7".
            it.address = "地址" + it.itemId;
            // The creation time comes from the store's own clock, not the device's.
            it.created = store.now();
            store.items.put(it.itemId, it);
            return it;
        }
    }

    /**
     * Scans every item and returns the id of the first one with this exact title, or -1 when none
     * matches. Titles should therefore be unique within a test.
     */
    static int itemId(String title) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            for (ApiStore.Item it : store.items.values()) if (title.equals(it.title)) return it.itemId;
        }
        return -1;
    }

    /**
     * Lets time pass on the main looper (the feed's delayed refresh and its pull animation run on frames) until the
     * condition holds; fails after 10 s.
     */
    public static void settle(BooleanSupplier condition) {
        // The deadline uses wall-clock time, because idleFor only moves Robolectric's fake clock
        // and would never reach a fake-time limit on its own.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each step, so a condition that never holds fails with "timed out"
            // after about 10 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs whatever main-looper work falls due in the next 20 ms of fake time, such as
            // delayed posts and animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A short real sleep gives the threads behind the app's calls time to deliver
                // their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the main screen as the launcher does once it has stored the reference lists (here the categories the
     * feed's popup lists, fetched and stored as the launcher does).
     */
    static MainActivity startMain() {
        // frames are paused (TestApplication): Robolectric's runner plays the feed's animations as the clock moves on
        ShadowView.setUseRealViewAnimations(false);
        // ButterKnife lets one click through until its re-enable post runs; a test that ends first leaves it shut.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The reply is kept in an AtomicReference because the handler may run on another thread. A
        // null reply never ends the wait.
        final AtomicReference<Object> categories = new AtomicReference<>();
        APIConnectionManager.getCategoryList(new APIConnectionManager.ConnectionHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(APIConnectionManager.ConnectionResult result, Object responseObj) {
                categories.set(responseObj);
            }
        });
        AppTests.waitFor(() -> categories.get() != null);
        // Old categories are removed before the fresh ones are stored, so nothing from an earlier
        // test stays behind in the cache.
        DBCache.getInstance().removeAll(Category.class);
        DBCache.getInstance().syncObjects((List<?>) categories.get());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The feed list may not exist right after setup, so this waits until it does.
        settle(() -> main.findViewById(R.id.main_list) != null);
        return main;
    }

    /** The texts of the rows the list shows with the given text view. */
    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Every row is built through the adapter with no view to reuse. Rows off screen are
        // therefore included, and rows without the text view, or null rows, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row == null ? null : (TextView) row.findViewById(textId);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** A row on screen that shows the given text view. */
    static View shownRow(ListView list, int textId) {
        // A one-element array lets the lambda hand the found row back out.
        View[] row = new View[1];
        settle(() -> {
            // Only children the list has laid out are searched, so settle keeps moving time on
            // until a matching row is on screen.
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (list.getChildAt(i).findViewById(textId) != null) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The list of the open filter popup. */
    static ListView popup() {
        // The application's most recent popup is read, and it must still be showing, so a closed
        // popup fails here rather than later.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.pop_list);
    }

    /** The open filter popup's row that shows the text, as its adapter makes it. */
    static View popupRow(String text) {
        ListView list = popup();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every popup row is expected to hold filter_item_title; rows are compared by that
            // title's text.
            if (text.equals(((TextView) row.findViewById(R.id.filter_item_title)).getText().toString())) return row;
        }
        throw new AssertionError("no " + text);
    }

    /** Taps the row of the open filter popup that shows the text. */
    static void choose(String text) {
        // The row comes straight from the adapter, not from the list on screen, so only a click
        // listener set on the row itself reacts.
        popupRow(text).performClick();
    }

    /** Scrolls the list down until its last row shows. */
    static void scrollToEnd(ListView list) {
        settle(() -> {
            // Scrolls by one list height per step, and settle moves time on between steps so
            // layout can catch up. An empty list passes at once, since count - 1 is -1.
            list.scrollListBy(list.getHeight());
            return list.getLastVisiblePosition() >= list.getCount() - 1;
        });
    }

    /**
     * A finger drag on the list from y0 to y1, once it is at rest, laid out and its last load has ended: a list that
     * waits for its layout has no rows to pull, and the feed stops the spinner before it hands the reply to the list,
     * so a reply handed on after the drag's would replace it.
     */
    public static void drag(PullToRefreshListView v, float y0, float y1) {
        // The list must have no refresh running, no scroll offset and no pending layout, and the
        // app must have no call left unanswered.
        settle(() -> !v.isRefreshing() && v.getScrollY() == 0 && !v.getRefreshableView().isLayoutRequested()
                && AppTests.callsDone());
        // Event times start from uptimeMillis, the clock the views read touch timing from.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves spaced 10 ms apart cover the distance evenly. For y0 20 and y1 300 they go 48,
        // 76, 104 and so on up to 300, before the release at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }
}
