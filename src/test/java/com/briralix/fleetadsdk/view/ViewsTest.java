/*
 * Robolectric tests, run with BaseApplication as the application, exercise the shared view library
 * on a live activity. Each test starts from screen(), a ScreenActivity built through setup and
 * made visible. It then drives the views with clicks, with synthetic events from touch and pinch,
 * or with direct calls, and reads back text, scroll offsets, bounds or listener calls. Dialogs are
 * found through ShadowDialog.getLatestDialog. Where work can be posted to the main thread, such as
 * layout, a stop from a worker or a slide animation, the test idles the main looper before it
 * asserts.
 */
package com.briralix.fleetadsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briralix.fleetadsdk.BaseApplication;
import com.briralix.fleetadsdk.R;
import com.briralix.fleetadsdk.feedback.ITextChangedListener;
import com.briralix.fleetadsdk.animation.listview.swinginadapters.prepared.CardsAnimationAdapter;
import com.briralix.fleetadsdk.view.swipelist.BaseSwipeAdapter;
import com.briralix.fleetadsdk.view.swipelist.SwipeListView;
import com.briralix.fleetadsdk.view.swipelist.SwipeListViewAdapter;
import com.dorsarel.sharecircle.activity.XCircleBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ViewsTest {

    /**
     * Records each dialog button callback in order, so a test can check which button ran which
     * handler.
     */
    public static class ScreenActivity extends BaseActivity {
        final List<String> clicks = new ArrayList<String>();
        @Override protected void processAlertDialogOneBtn() { clicks.add("one"); }
        @Override protected void processConfirmDialogClickOK() { clicks.add("ok"); }
        @Override protected void processConfirmDialogClickNO() { clicks.add("no"); }
    }

    /**
     * setup runs create, start and resume, and visible attaches the window, so views can be shown,
     * laid out and touched.
     */
    private static ScreenActivity screen() {
        return Robolectric.buildActivity(ScreenActivity.class).setup().visible().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test public void baseActivityShowsOneAndTwoButtonDialogs() {
        ScreenActivity activity = screen();
        activity.startDialogBox("提示", "已保存", BaseActivity.DIALOG_COMMON_ALERT_ONE_BUTTON);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof CommonDialog && alert.isShowing());
        assertEquals("已保存", text(alert, R.id.common_dialog_content_text));
        // The one-button alert hides the layout that holds the two-button row.
        assertEquals(View.GONE, alert.findViewById(R.id.common_dialog_confirm_layout).getVisibility());
        alert.findViewById(R.id.common_dialog_alert_btn_ok).performClick();
        // Its ok button both closes the dialog and adds "one" to clicks.
        assertFalse(alert.isShowing());

        // The fourth argument sets the ok text, and the null fifth keeps the default cancel text
        // checked below.
        activity.startDialogBox("删除", "删除这条评论?", BaseActivity.DIALOG_COMMON_CONFIRM_TWO_BUTTON, "删除", null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除", text(confirm, R.id.common_dialog_title_text));
        assertEquals("删除", text(confirm, R.id.common_dialog_confirm_btn_ok));
        assertEquals("取消", text(confirm, R.id.common_dialog_confirm_btn_no));
        confirm.findViewById(R.id.common_dialog_confirm_btn_ok).performClick();

        // Shown again with new texts, the dialog is built again rather than reused.
        activity.startDialogBox("退出", "确定退出?", BaseActivity.DIALOG_COMMON_CONFIRM_TWO_BUTTON, null, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, again);
        assertEquals("确定退出?", text(again, R.id.common_dialog_content_text));
        again.findViewById(R.id.common_dialog_confirm_btn_no).performClick();
        // One entry per button press: ok of the alert, ok of the first confirm, then no of the
        // rebuilt confirm.
        assertEquals("[one, ok, no]", activity.clicks.toString());

        // A dialog closed with Back is not reused either, here or on the app's own base screen.
        activity.startDialogBox("提示", "已保存", BaseActivity.DIALOG_COMMON_ALERT_ONE_BUTTON);
        // cancel is what Back does to a dialog, and the next alert must still show its own new
        // text.
        ShadowDialog.getLatestDialog().cancel();
        activity.startDialogBox("提示", "保存失败", BaseActivity.DIALOG_COMMON_ALERT_ONE_BUTTON);
        assertEquals("保存失败", text(ShadowDialog.getLatestDialog(), R.id.common_dialog_content_text));
        // The same check runs on XCircleBaseActivity, which has its own dialog constants.
        XCircleBaseActivity appScreen = Robolectric.buildActivity(XCircleBaseActivity.class).setup().visible().get();
        appScreen.startDialogBox("提示", "已保存", XCircleBaseActivity.DIALOG_COMMON_ALERT_ONE_BUTTON);
        ShadowDialog.getLatestDialog().cancel();
        appScreen.startDialogBox("提示", "保存失败", XCircleBaseActivity.DIALOG_COMMON_ALERT_ONE_BUTTON);
        assertEquals("保存失败", text(ShadowDialog.getLatestDialog(), R.id.common_dialog_content_text));
    }

    @Test public void waitingDialogStartsOnTheScreenAndStopsFromTheApplication() throws Exception {
        ScreenActivity activity = screen();
        BaseApplication.startWaitingDialog(activity);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Loading...", text(wait, R.id.wait_msg_txt));
        // The static running flag is set while the dialog shows; the stop below must clear it.
        assertTrue(ProgressDialogBox.isProgressDialogRunning());

        // Stopped from a worker thread with the application context, as the HTTP callbacks do.
        Thread worker = new Thread(new Runnable() {
            @Override public void run() { BaseApplication.stopWaitingDialog(BaseApplication.getContext()); }
        });
        worker.start();
        // The 10-second bound keeps a stuck worker from hanging the test.
        worker.join(10000);
        // Anything the stop posts to the main thread runs only when the looper idles, so the
        // asserts come after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertFalse(ProgressDialogBox.isProgressDialogRunning());
    }

    @Test public void clearTextInputViewClearsAndFiltersInput() {
        ScreenActivity activity = screen();
        // maxLength 6 caps the text, and allowCharacters false limits the key listener to digits.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLength, "6")
                .addAttribute(R.attr.allowCharacters, "false")
                .build();
        ClearTextInputView input = new ClearTextInputView(activity, attrs);
        EditText edit = (EditText) input.findViewById(R.id.common_text_edit);

        final List<String> changes = new ArrayList<String>();
        ITextChangedListener listener = new ITextChangedListener() {
            @Override public void onTextChanged(CharSequence s) { changes.add(s.toString()); }
        };
        // The same listener is set twice, yet it must hear each edit once, as the one-entry list
        // below shows.
        input.setTextChangedListener(listener);
        input.setTextChangedListener(listener);
        // Ten digits are cut to their first six, 138001.
        input.setText("1380013800");
        assertEquals("138001", input.getText());
        assertEquals("[138001]", changes.toString());  // once for one edit
        input.findViewById(R.id.common_clear_button).performClick();
        // After the clear button, getAllText returns an empty string.
        assertEquals("", input.getAllText());

        // Digits only while characters are not allowed; letters and '.', '-', '_', ' ' once they are.
        InputFilter keys = (InputFilter) edit.getKeyListener();
        assertEquals("12", keys.filter("a1b2", 0, 4, new SpannedString(""), 0, 0).toString());
        // The listener is read again after the switch, and of "a-b_c!" only "!" is dropped.
        input.setAllowCharacters(true);
        keys = (InputFilter) edit.getKeyListener();
        assertEquals("a-b_c", keys.filter("a-b_c!", 0, 6, new SpannedString(""), 0, 0).toString());
        // With special characters off, '-' and '_' are dropped as well, leaving "abc".
        input.setAllowSpecialCharacters(false);
        assertEquals("abc", ((InputFilter) edit.getKeyListener()).filter("a-b_c", 0, 5, new SpannedString(""), 0, 0).toString());
        // A max length of 3 applies to text set afterwards, so "abcdef" becomes "abc".
        input.setMaxLength(3);
        input.setText("abcdef");
        assertEquals("abc", input.getText());
    }

    @Test public void tabViewSwitchesTabsAndContent() {
        ScreenActivity activity = screen();
        TabView tabs = new TabView(activity);
        activity.setContentView(tabs);
        TextView items = new TextView(activity);
        TextView circles = new TextView(activity);
        tabs.add("物品", items);
        tabs.add("圈子", circles);
        // change[0] and change[1] hold the old and new positions of the last tab change.
        final int[] change = new int[2];
        tabs.setOnTabChangedListener(new TabView.onTabChangedListener() {
            @Override public void onTabChanged(int oldPosition, int newPosition) {
                change[0] = oldPosition;
                change[1] = newPosition;
            }
        });
        // The strip holds one child per added tab. The container holds the current tab's content
        // view at index 0.
        ViewGroup strip = (ViewGroup) tabs.findViewById(R.id.view_tabview_tab);
        ViewGroup container = (ViewGroup) tabs.findViewById(R.id.view_tabview_container);
        assertEquals(2, strip.getChildCount());

        // Clicking the second tab moves from 0 to 1, puts circles into the container and gives
        // that tab's label the selected color.
        strip.getChildAt(1).performClick();
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(0, change[0]);
        assertEquals(1, change[1]);
        assertSame(circles, container.getChildAt(0));
        assertEquals(tabs.getSelectedColor(), ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getCurrentTextColor());

        // Switching back by code returns items to the container and the second label to the
        // original color.
        tabs.changeTabTo(0);
        assertSame(items, container.getChildAt(0));
        assertEquals(tabs.getOriginalColor(), ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
    }

    /**
     * Down time and event time are both now, with meta state 0 and a single pointer at (x, y).
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A laid-out SwipeListView of the given number of 100 px rows, each with a 120 px "删除" button behind it. */
    private static SwipeListView swipeList(final int rows) {
        final ScreenActivity context = screen();
        SwipeListView list = new SwipeListView(context);
        list.setAdapter(new SwipeListViewAdapter(context, new BaseSwipeAdapter() {
            @Override public int getCount() { return rows; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getLeftView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(context);
                row.setText("row " + position);
                row.setHeight(100);
                return row;
            }
            @Override public View getRightView(int position, View convertView, ViewGroup parent) {
                Button delete = new Button(context);
                delete.setText("删除");
                delete.setLayoutParams(new LinearLayout.LayoutParams(120, 100));
                return delete;
            }
        }));
        context.setContentView(list);
        // Idling lets the list lay out its rows before the test reads or touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test public void swipeListViewOpensARowWhenSwipedLeft() throws Exception {
        SwipeListView list = swipeList(3);
        // Each row is a LinearLayout whose scrollX shows how far it has slid to uncover its
        // button.
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        assertEquals(0, row.getScrollX());

        // From x 300 the finger moves 40 px, then 50 px more, to the left while y moves only 2 px,
        // so the row slides 90 px with it.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 52));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 52));
        assertEquals(90, row.getScrollX());
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 210, 52));
        // Past half of the 120 px button, the row slides fully open.
        for (int i = 0; i < 200 && row.getScrollX() < 120; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(row.getScrollX() >= 120);
    }

    /** After a vertical drag that starts below the last row, dragging a row left still slides it open. */
    @Test public void swipeListViewOpensARowAfterAVerticalDragBelowTheRows() {
        SwipeListView list = swipeList(1);
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        // With one 100 px row in a taller list, (100, 250) lies inside the list but below every
        // row, so it maps to no position.
        assertTrue(list.getHeight() > 250);
        assertEquals(AdapterView.INVALID_POSITION, list.pointToPosition(100, 250));

        // A 50 px vertical drag starts from that empty spot. The same 90 px swipe on row 0 as in
        // the test above then follows it.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 250));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 50));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 52));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 52));
        assertEquals(90, row.getScrollX());
    }

    /** Touching and releasing a view under 25 px high grows it to at least 100 px on each side. */
    @Test public void touchViewTooSmallGrowsWhenReleased() {
        ScreenActivity activity = screen();
        FrameLayout frame = new FrameLayout(activity);
        // The override counts resizes and fails past 10000, so a view that keeps growing fails the
        // test instead of looping.
        TouchView view = new TouchView(activity, 480, 800) {
            private int resizes;
            @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                assertTrue("still growing after 10000 steps, " + w + "x" + h, ++resizes < 10000);
            }
        };
        frame.addView(view);
        activity.setContentView(frame);
        // 200 by 20 px, under the 25 px height this test is about.
        view.layout(0, 0, 200, 20);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 10));
        assertTrue(view.getHeight() >= 100);
        assertTrue(view.getWidth() >= 200);
    }

    @Test public void touchViewDragsPinchesAndReportsATap() {
        ScreenActivity activity = screen();
        FrameLayout frame = new FrameLayout(activity);
        TouchView view = new TouchView(activity, 480, 800);
        frame.addView(view);
        activity.setContentView(frame);
        view.layout(0, 0, 200, 200);
        final int[] taps = new int[1];
        view.setOnActionDownEvent(new TouchView.OnActionDownEvent() {
            @Override public void onActionDown() { taps[0]++; }
        });

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        // 30 and 40 are the first move's offsets from the down point, 80 − 50 and 90 − 50.
        assertEquals(30, view.getLeft());
        assertEquals(40, view.getTop());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        // The drag and its release count as one call to the down listener.
        assertEquals(1, taps[0]);

        // Two fingers moving apart grow the view by 1/25 on each side.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1 so the two pointers can be told apart.
        ids[1].id = 1;
        long now = SystemClock.uptimeMillis();
        // The pinch starts with one finger at (100, 100); a count of 1 means only the first
        // pointer is used.
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, ids, 1, 0));
        // The second finger, at pointer index 1, lands 100 px to the right.
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 2, 100));
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_MOVE, ids, 2, 200));
        // Spreading from 100 to 200 px apart grows the 200 px width by 200 / 25 = 8 px on each
        // side, to 216.
        assertEquals(216, view.getWidth());
    }

    @Test public void staticListAndCardsAdapterFollowTheirData() {
        ScreenActivity activity = screen();
        List<String> comments = new ArrayList<String>(java.util.Arrays.asList("a", "b"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, comments);
        StaticListView list = new StaticListView(activity);
        list.setAdapter(adapter);
        final int[] clicked = {-1};
        list.setOnitemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        // Two children for the two items "a" and "b".
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        comments.add("c");
        // The adapter wraps the comments list itself, so "c" added to it appears once the list is
        // told to rebuild.
        list.notifyDatasetChanged();
        assertEquals("c", ((TextView) list.getChildAt(2)).getText().toString());

        // The cards wrapper follows its adapter's changes and deals new rows in with an animation.
        CardsAnimationAdapter cards = new CardsAnimationAdapter(adapter);
        ListView listView = new ListView(activity);
        cards.setListView(listView);
        final int[] changes = new int[1];
        cards.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        // ArrayAdapter.add notifies its observers, and the cards wrapper's observer hears it once.
        // The count of 4 is a, b, c and d.
        adapter.add("d");
        assertEquals(1, changes[0]);
        assertEquals(4, cards.getCount());
        // The view for the newly added last row comes back with an animation set.
        assertTrue(cards.getView(3, null, listView).getAnimation() != null);
    }

    /**
     * Two pointers on one horizontal line, at x 100 and 100 + apart, with count deciding how many
     * the event uses. The other arguments are zero meta and button state, a precision of 1, and
     * zero for device, edge flags, source and flags.
     */
    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] ids, int count, float apart) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = 100;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = 100 + apart;
        b.y = 100;
        return MotionEvent.obtain(time, time, action, count, ids, new MotionEvent.PointerCoords[]{a, b},
                0, 0, 1, 1, 0, 0, 0, 0);
    }
}
