/*
 * Checks ChatActivity against the stub server. The first test seeds twelve alternating messages a
 * minute apart and opens the chat as the detail screen would, with the seller and an item. It
 * checks the newest ten show oldest first, a pull at the top adds the older two, and blank text
 * disables sending. It also checks the first sent message carries the item card and the second
 * does not, a 60 s reload keeps same-second messages in send order, and a draft is saved per
 * sender and restored. The second test opens the chat offline, goes back online and expects a sent
 * message to show anyway.
 */
package com.dorsarel.sharecircle.activity.message;

import static com.dorsarel.sharecircle.activity.message.MessageTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.main.FeedTests;
import com.dorsarel.sharecircle.model.ItemPics;
import com.dorsarel.sharecircle.model.SimpleItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.ApiServer;
import stubs.ApiStore;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatShowsHistoryOldestFirstWithOlderPagesOnPullSendsWithTheItemCardAndKeepsTheDraft() {
        ApiServer.shared().reset();
        ApiStore.User seller = AppTests.user("f2seller");
        ApiStore.Item bike = MessageTestSupport.item(seller, "自行车");
        ApiStore.User me = AppTests.user("f2me");
        for (int i = 1; i <= 12; i++) {
            // Even i goes from seller to me and odd i from me to seller. Each message is set back
            // by (13 - i) minutes, so 消息1 is 12 minutes old and 消息12 one minute old, and time
            // order matches the numbers.
            MessageTestSupport.message(i % 2 == 0 ? seller : me, i % 2 == 0 ? me : seller, "消息" + i).created -= (13 - i) * 60000L;
        }
        AppTests.signIn("f2me");
        // frames run only as the test moves the clock on, so the 60 s reload stays out of the way
        ShadowChoreographer.setPaused(true);

        // as DetailActivity's chat icon opens it
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        chat.putExtra("senderId", seller.id);
        chat.putExtra("senderName", seller.name);
        chat.putExtra("senderMobile", (String) null);
        SimpleItem item = new SimpleItem();
        item.itemId = bike.itemId;
        item.title = bike.title;
        item.picture = new ItemPics();
        chat.putExtra("item", item);
        // The controller is kept so the activity can later be paused, stopped and destroyed.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        ChatActivity activity = controller.get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.msg_listview);
        ListView list = pull.getRefreshableView();
        // The first page holds the newest ten, 消息3 to 消息12, oldest first.
        FeedTests.settle(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(0).endsWith("消息3"));
        assertTrue(rows(list).get(9).endsWith("消息12"));

        // a pull at the top adds the older page before it
        FeedTests.settle(() -> list.getChildCount() > 0);
        // The pull only starts at the list's top. Allowing position 1 leaves room for one row
        // before the first message.
        list.setSelection(0);
        FeedTests.settle(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= 1);
        // A downward drag from y 100 to 500 pulls the top to load the older page.
        FeedTests.drag(pull, 100, 500);
        FeedTests.settle(() -> rows(list).size() == 12);
        assertTrue(rows(list).get(0).endsWith("消息1"));
        assertTrue(rows(list).get(11).endsWith("消息12"));
        EditText edit = (EditText) activity.findViewById(R.id.et_sendmessage);
        Button send = (Button) activity.findViewById(R.id.btn_send);
        // Whitespace-only text must leave the send button disabled.
        edit.setText("   ");
        assertFalse(send.isEnabled());

        // the first message carries the item's card; the next one not
        edit.setText("自行车还在吗");
        send.performClick();
        // A sent message is appended as row 12, after the twelve seeded ones.
        FeedTests.settle(() -> rows(list).size() == 13);
        assertTrue(rows(list).get(12).endsWith("自行车还在吗"));
        assertEquals(View.VISIBLE, MessageTestSupport.row(list, 12).findViewById(R.id.chat_goods_pic_layout).getVisibility());
        edit.setText("能便宜点吗");
        send.performClick();
        FeedTests.settle(() -> rows(list).size() == 14);
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            // The twelve seeded messages come first, so positions 12 and 13 are the two just sent,
            // in send order.
            List<ApiStore.Message> sent = store.messages.subList(12, 14);
            assertEquals("自行车还在吗", sent.get(0).content);
            assertEquals(bike.itemId, sent.get(0).itemId);
            assertEquals(me.id, sent.get(0).senderId);
            assertEquals(seller.id, sent.get(0).receiverId);
            // itemId 0 means the second message carries no item.
            assertEquals(0, sent.get(1).itemId);
            // sent within one second
            sent.get(1).created = sent.get(0).created;
        }
        // the 60 s reload keeps them in the order they were sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The reload shows the newest ten of the fourteen: 消息5 to 消息12, then the two sent ones as
        // rows 8 and 9. Their equal times leave send order as the only thing to keep them apart.
        FeedTests.settle(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(8).endsWith("自行车还在吗"));
        assertTrue(rows(list).get(9).endsWith("能便宜点吗"));

        // an unsent draft stays with this conversation
        edit.setText("明天下午可以吗");
        // The draft is expected to be written by the time the activity is destroyed. It is stored
        // in "message_sketch" under a key ending with the sender's id.
        controller.pause().stop().destroy();
        assertEquals("明天下午可以吗", activity.getSharedPreferences("message_sketch", 0).getString("message_sketch" + seller.id, null));
        // A new chat with the same sender reads the draft back into the input box.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("明天下午可以吗", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    /** The user opens a chat while offline, comes back online and sends a message: the message shows. */
    @Test
    public void messageSentAfterTheHistoryFailedToLoadShows() {
        ApiServer.shared().reset();
        ApiStore.User seller = AppTests.user("f2late-seller");
        AppTests.signIn("f2late-me");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can go back online later.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline, so the history load fails and
        // the list stays empty.
        shadowOf(net).setActiveNetworkInfo(null);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        chat.putExtra("senderId", seller.id);
        chat.putExtra("senderName", seller.name);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.msg_listview)).getRefreshableView();
        assertTrue(rows(list).isEmpty());

        shadowOf(net).setActiveNetworkInfo(online);
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("你好");
        activity.findViewById(R.id.btn_send).performClick();
        // The sent message has to show even though the history never loaded.
        AppTests.waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).endsWith("你好"));
    }
}
