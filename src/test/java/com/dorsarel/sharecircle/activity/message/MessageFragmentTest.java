/*
 * Checks the messages tab of MainActivity. Logged out, it shows the not-logged-in view. After
 * sign-in and the LOGIN event, it counts unread conversations, and a one-minute poll counts news
 * added later and switches the tab icon. Opening the tab lists news newest first and clears their
 * count. The conversations page lists each conversation with an unread dot, and tapping the tab
 * while it is shown reloads it. Waits combine the main looper's fake clock with AppTests.callsDone
 * so that replies arrive in a known order.
 */
package com.dorsarel.sharecircle.activity.message;

import static com.dorsarel.sharecircle.activity.message.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.MainContext;
import com.dorsarel.sharecircle.activity.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;
import stubs.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void messagesTabShowsNewsConversationsAndUnreadCounts() throws InterruptedException {
        ApiServer.shared().reset();
        // me owns the lamp and bob asks about it, giving me one unread conversation.
        ApiStore.User me = AppTests.user("f1me"), bob = AppTests.user("f1bob");
        ApiStore.Item lamp = MessageTestSupport.item(me, "台灯");
        MessageTestSupport.message(bob, me, "台灯多少钱");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTests.frame();
        View tabView = messageFragment(main).getView();
        assertEquals(View.VISIBLE, tabView.findViewById(R.id.view_not_login).getVisibility());

        // signed in as LoginActivity leaves it, which then raises LOGIN
        AppTests.signIn("f1me");
        MainContext.sController.raiseEvent(MainContext.MainEvent.LOGIN);
        TextView newsNum = (TextView) tabView.findViewById(R.id.left_num);
        TextView messageNum = (TextView) tabView.findViewById(R.id.right_num);
        // Also waits until every call has ended, so no reply from the sign-in load is still
        // pending when news is added.
        AppTests.waitFor(() -> "1".equals(messageNum.getText().toString()) && AppTests.callsDone());
        // news after the sign-in's load: the unread poll announces them
        MessageTestSupport.news(bob, lamp, "comment", "还在吗？");
        // A like carries no text, so its content is null.
        MessageTestSupport.news(bob, lamp, "like", null);
        // One minute of fake time lets the unread poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppTests.waitFor(() -> "2".equals(newsNum.getText().toString()));
        assertTrue(newsNum.isShown() && messageNum.isShown());
        assertEquals(View.GONE, tabView.findViewById(R.id.view_not_login).getVisibility());
        ImageView tab = (ImageView) main.findViewById(R.id.main_tab_text4);
        // The tab icon is checked by the resource it was created from, which should be the "new
        // message" drawable.
        assertEquals(R.drawable.selector_message_new, shadowOf(tab.getDrawable()).getCreatedFromResId());

        // the tab opens on the news page while the next poll's replies wait: newest first, a like row and a comment
        // row; seen news count no more, and the poll asked before they were seen does not bring the count back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Waits in real time for pending calls without moving the fake clock again, so no further
        // poll starts while it waits.
        for (long end = System.currentTimeMillis() + 10000; !AppTests.callsDone(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        main.findViewById(R.id.main_tab_message).performClick();
        ListView news = ((PullToRefreshListView) tabView.findViewById(R.id.dyn_listView)).getRefreshableView();
        // An empty count text means the shown news no longer count as unread.
        AppTests.waitFor(() -> rows(news).size() == 2 && newsNum.getText().length() == 0);
        // The like was added after the comment, so it comes first and has no text after the name
        // and time.
        assertEquals(Arrays.asList("f1bob 刚刚", "f1bob 刚刚 还在吗？"), rows(news));

        tabView.findViewById(R.id.right_layout).performClick();
        ListView conversations = ((PullToRefreshListView) tabView.findViewById(R.id.msg_listView)).getRefreshableView();
        // the page's own load answers first: a reply to it after the refresh's would show the older list
        AppTests.waitFor(() -> rows(conversations).size() == 1 && AppTests.callsDone());
        assertEquals("f1bob 刚刚 台灯多少钱", rows(conversations).get(0));
        // Bob's message is unread, so his row shows the unread dot.
        assertEquals(View.VISIBLE, MessageTestSupport.row(conversations, 0).findViewById(R.id.msg_point).getVisibility());

        // a tap on the shown tab refreshes its page
        MessageTestSupport.message(AppTests.user("f1carol"), me, "收音机还有吗");
        main.findViewById(R.id.main_tab_message).performClick();
        AppTests.waitFor(() -> rows(conversations).size() == 2);
        // Carol's newer conversation is listed above Bob's.
        assertEquals(Arrays.asList("f1carol 刚刚 收音机还有吗", "f1bob 刚刚 台灯多少钱"), rows(conversations));
        // Both conversations are now unread, so the count rises to 2.
        AppTests.waitFor(() -> "2".equals(messageNum.getText().toString()));
    }

    /**
     * Finds the messages tab's fragment among the activity's support fragments, and fails the test
     * if it is not there.
     */
    static MessageFragment messageFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                return (MessageFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }
}
