/*
 * Drives the item detail screen end to end under Robolectric against the stub API server. Each
 * test seeds users, items and comments straight into the shared ApiStore, then opens
 * DetailActivity with an item id. It waits for the asynchronous load to fill the views, taps
 * controls, and checks both the screen and what the store recorded. Store fields are read and
 * written under the store's monitor, because the stub server uses the same store while it answers
 * the app's requests. Dialogs, popups and started intents are read back through Robolectric
 * shadows, and a started activity is built from its intent when its screen matters.
 */
package com.dorsarel.sharecircle.activity.detail;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.WebviewActivity;
import com.dorsarel.sharecircle.activity.account.CommonUserListActivity;
import com.dorsarel.sharecircle.activity.login.LoginActivity;
import com.dorsarel.sharecircle.activity.map.CommonMapTencentActivity;
import com.dorsarel.sharecircle.common.PhotoViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.tencentmap.mapsdk.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;
import stubs.ApiStore;
import stubs.SnsServer;

import static com.dorsarel.sharecircle.AppTests.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The item detail screen as a feed row opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * JUnit creates a new test instance for every test method before running setUp, so this
     * reference is taken before that test's reset.
     */
    private final ApiStore store = ApiServer.shared().store();

    @Before
    public void setUp() {
        // Clears the server's state so every test starts with no items, comments or records;
        // assertions such as records.get(0) depend on starting empty.
        ApiServer.shared().reset();
    }

    /**
     * Creates a live item owned by the given user and inserts it straight into the store, so the
     * app loads it through the API; the fixed fields are the values the assertions compare, e.g.
     * price 120 is shown as "120元".
     */
    private ApiStore.Item item(ApiStore.User owner) {
        // The item is built and inserted under the store's monitor so the server never sees it
        // half filled.
        synchronized (store) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = store.nextId();
            it.ownerId = owner.id;
            it.title = "山地自行车";
            it.description = "骑了一年";
            it.exchangeMethodId = 3;
            it.price = 120;
            it.qualityId = 2;
            it.address = "上海市浦东新区张江路1号";
            it.latitude = 31.2;
            it.longitude = 121.5;
            // The creation time comes from the store's own clock, which is why the screen labels
            // the item as just posted.
            it.created = store.now();
            // One picture whose three sizes all point at the server's default image, so the pager
            // has exactly one page and the photo viewer receives one entry.
            it.pics.add(Map.of("originalUrl", ApiServer.shared().url() + "/images/default.png",
                    "thumbnailLarge2x", ApiServer.shared().url() + "/images/default.png",
                    "thumbnailLarge", ApiServer.shared().url() + "/images/default.png"));
            store.items.put(it.itemId, it);
            return it;
        }
    }

    /**
     * Adds a comment by the given user with a fresh id and time, under the same lock as item().
     */
    private void comment(ApiStore.Item it, ApiStore.User by, String content) {
        synchronized (store) {
            ApiStore.Comment c = new ApiStore.Comment();
            c.id = store.nextId();
            c.itemId = it.itemId;
            c.userId = by.id;
            c.content = content;
            c.created = store.now();
            store.comments.put(c.id, c);
        }
    }

    /** DetailActivity as DiscoveryAdapter starts it, shown and loaded. */
    private ActivityController<DetailActivity> open(int itemId) {
        // Built the way the feed starts the screen, carrying only the item id in the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra(DetailActivity.ITEM_ID_CODE, itemId);
        // setup() runs create, start and resume, but the item arrives over HTTP, so the views are
        // still empty when it returns.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = c.get();
        // Waits on the title and the like count as well as mItem, so that the views are bound
        // before any test reads them.
        AppTests.waitFor(() -> a.mItem != null && text(a, R.id.title_tv).length() > 0
                && text(a, R.id.like_count_tv).length() > 0);
        return c;
    }

    /**
     * Reads the text of a TextView under an activity; the cast fails if the id names some other
     * kind of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Comment rows sit inside the first child of comment_container, not in the container itself;
     * child 0 is the top row.
     */
    private static ViewGroup comments(DetailActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.comment_container)).getChildAt(0);
    }

    /** A finger dragging the scrolled-down page upwards, as one pulls for more. */
    private static void pullUp(View ptr) {
        // Scrolls the inner ScrollView to the bottom first, because a pull from the end only
        // starts once the content is scrolled to its end.
        ScrollView sv = ((PullToRefreshScrollView) ptr).getRefreshableView();
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves from y 360 to y 5, an upward drag of 355 pixels in five steps, and is
        // released at the last position.
        float[] ys = {360, 350, 330, 300, 200, 5};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            // Each move comes 10 ms after the previous one and the up event comes at 100 ms, so
            // the event times keep increasing.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    private static Dialog confirm(String content) {
        // Checks that the newest dialog is showing the expected message, then presses its confirm
        // button; the message view is searched for under android.R.id.content.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(content, text(d.findViewById(android.R.id.content), R.id.confirm_content));
        d.findViewById(R.id.confirm_submit).performClick();
        return d;
    }

    private static View overflow(DetailActivity a, int entry) {
        // Opens the action bar's overflow popup and taps one entry. The entry must be visible,
        // which is how the tests check that it is offered to the current user.
        a.findViewById(R.id.ab_right_container).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop.getContentView().findViewById(entry);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        return v;
    }

    /**
     * Covers the whole read-only view: the fields, the distance, the likers, two pages of
     * comments, the photo viewer, and an item deleted on the server.
     */
    @Test
    public void viewItemWithPhotosLikersPagedCommentsAndDeletedState() {
        ApiStore.User owner = user("owner-b1");
        ApiStore.User liker = user("liker-b1");
        ApiStore.Item it = item(owner);
        synchronized (store) {
            it.likers.add(liker.id);
        }
        // Twenty-five comments: the first load shows 20 of them with the latest first, and one
        // pull loads the other 5.
        for (int i = 0; i < 25; i++) comment(it, liker, "评论" + i);
        // The app's location is 0.1 degree of latitude north of the item at the same longitude. At
        // about 111 km per degree that is 11.1 km, which is shown as "(相距11km)".
        XCircleApplication.latitude = 31.3;
        XCircleApplication.longitude = 121.5;
        ActivityController<DetailActivity> c = open(it.itemId);
        DetailActivity a = c.get();
        assertEquals("山地自行车", text(a, R.id.title_tv));
        assertEquals("120元", text(a, R.id.price_tv));
        assertEquals("九成新", text(a, R.id.quality_tv));
        // created is the store's current time, so the relative time reads as just posted.
        assertEquals("刚刚", text(a, R.id.post_time_tv));
        assertEquals("骑了一年", text(a, R.id.desc_tv));
        assertEquals("owner-b1", text(a, R.id.ower_name_tv));
        // The owner has exactly this one item, hence the count of 1.
        assertEquals("共1件宝贝在手", text(a, R.id.ower_total_post_count));
        assertEquals("上海市浦东新区张江路1号", text(a, R.id.address_tv));
        assertEquals("(相距11km)", text(a, R.id.address_distance));
        assertEquals("1人喜欢", text(a, R.id.like_count_tv));
        assertEquals("25条评论", text(a, R.id.comment_num_tv));
        // Comment rows and liker avatars fill in after the main fields, so they are awaited
        // separately; 20 is the size of the first page.
        AppTests.waitFor(() -> comments(a).getChildCount() == 20
                && ((ViewGroup) a.findViewById(R.id.like_item_container)).getChildCount() == 1);
        // The top row holds the last comment added, 评论24.
        assertEquals("评论24", text(comments(a).getChildAt(0), R.id.comment_content));
        // pulling up at the end of the page loads the next page of comments
        pullUp(a.findViewById(R.id.detail_scroll));
        AppTests.waitFor(() -> comments(a).getChildCount() == 25);
        // The pull-to-refresh state must be cleared once the extra page is shown.
        assertFalse(((PullToRefreshScrollView) a.findViewById(R.id.detail_scroll)).isRefreshing());
        // Row 24, the last one, is the oldest comment.
        assertEquals("评论0", text(comments(a).getChildAt(24), R.id.comment_content));

        ViewGroup pager = a.findViewById(R.id.view_ad_viewpager);
        // The pager fills once the pictures are bound; tapping its first page opens the photo
        // viewer with all of the item's pictures, here one.
        AppTests.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getParcelableArrayListExtra(PhotoViewActivity.KEY_PIC).size());
        // Building the viewer from that intent checks that it can start with the extras it was
        // given.
        assertNotNull(Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get());

        synchronized (store) {
            // After the item is marked deleted in the store, a freshly opened screen keeps its
            // loading view up and shows the deleted-item message instead of the details.
            it.status = "deleted";
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra(DetailActivity.ITEM_ID_CODE, it.itemId);
        DetailActivity gone = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppTests.waitFor(() -> "抱歉，该物品已删除".equals(text(gone, R.id.loading_text)));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.loadingview).getVisibility());
    }

    @Test
    public void likeAsksLoggedOutUserToSignInThenLikesAndUnlikes() {
        ApiStore.Item it = item(user("owner-b2"));
        DetailActivity guest = open(it.itemId).get();
        // Before any signIn, tapping like asks for a login through a confirm dialog; confirming it
        // starts LoginActivity.
        guest.findViewById(R.id.like_item_iv).performClick();
        confirm(guest.getString(R.string.confirm_login_content));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        int me = AppTests.signIn("fan-b2").userId;
        // A new screen is opened after signing in, because the guest screen was built without a
        // session.
        DetailActivity a = open(it.itemId).get();
        a.findViewById(R.id.like_item_iv).performClick();
        // The label is awaited first, then the store confirms that the server added this user to
        // the likers.
        AppTests.waitFor(() -> "1人喜欢".equals(text(a, R.id.like_count_tv)));
        synchronized (store) {
            assertTrue(it.likers.contains(me));
        }
        // A second tap on the same icon undoes the like, bringing the label and the likers set
        // back to zero.
        a.findViewById(R.id.like_item_iv).performClick();
        AppTests.waitFor(() -> "0人喜欢".equals(text(a, R.id.like_count_tv)));
        synchronized (store) {
            assertTrue(it.likers.isEmpty());
        }
    }

    @Test
    public void commentReplyAndDeleteOwnComment() {
        ApiStore.User other = user("other-b3");
        ApiStore.Item it = item(user("owner-b3"));
        comment(it, other, "多少钱");
        AppTests.signIn("buyer-b3");
        DetailActivity a = open(it.itemId).get();
        // The single seeded comment must be on screen before anything is posted, so the later
        // child counts are exact.
        AppTests.waitFor(() -> comments(a).getChildCount() == 1);
        EditText input = a.findViewById(R.id.comment_content);

        // an empty comment sends nothing; an over-long one is cut to 140 characters
        a.findViewById(R.id.comment_item_iv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_layout_ll).getVisibility());
        // Whitespace only: the store holding exactly 2 comments afterwards shows that this press
        // sent nothing.
        input.setText("   ");
        a.findViewById(R.id.comment_btn).performClick();
        // The field itself limits the length: 150 characters set are read back as 140, and that
        // shortened text is what the server stores.
        input.setText("长".repeat(150));
        assertEquals(140, input.getText().length());
        a.findViewById(R.id.comment_btn).performClick();
        // A new comment goes to the top of the list, which moves the seeded comment to index 1.
        AppTests.waitFor(() -> comments(a).getChildCount() == 2);
        assertEquals("2条评论", text(a, R.id.comment_num_tv));
        synchronized (store) {
            assertEquals(2, store.comments.size());
            assertTrue(store.comments.values().stream().anyMatch(cm -> cm.content.equals("长".repeat(140))));
        }

        // reply to the other user's comment
        View otherRow = comments(a).getChildAt(1);
        assertEquals("多少钱", text(otherRow, R.id.comment_content));
        // Tapping reply sets the input hint to name that user. The target is sent as
        // repliedUserId, not as part of the text.
        otherRow.findViewById(R.id.reply_tv).performClick();
        assertEquals("回复@other-b3 :", input.getHint().toString());
        input.setText("还在吗");
        a.findViewById(R.id.comment_btn).performClick();
        AppTests.waitFor(() -> comments(a).getChildCount() == 3);
        // The screen puts the target's name in front of the reply text, while the store holds only
        // the typed words.
        assertEquals("回复@other-b3: 还在吗", text(comments(a).getChildAt(0), R.id.comment_content));
        synchronized (store) {
            assertTrue(store.comments.values().stream()
                    .anyMatch(cm -> cm.content.equals("还在吗") && cm.repliedUserId == other.id));
        }

        // delete one's own comment
        comments(a).getChildAt(0).findViewById(R.id.comment_delete_tv).performClick();
        confirm("要删除本条评论吗？");
        AppTests.waitFor(() -> comments(a).getChildCount() == 2);
        assertEquals("2条评论", text(a, R.id.comment_num_tv));
        synchronized (store) {
            assertFalse(store.comments.values().stream().anyMatch(cm -> cm.content.equals("还在吗")));
        }
    }

    @Test
    public void likersListFollowAndUnfollow() {
        ApiStore.Item it = item(user("owner-b5"));
        // Eight likers, which the test expects to be more than the row shows, so that the more
        // arrow becomes visible.
        for (int i = 0; i < 8; i++) {
            ApiStore.User u = user("liker" + i + "-b5");
            synchronized (store) {
                it.likers.add(u.id);
            }
        }
        int me = AppTests.signIn("viewer-b5").userId;
        ActivityController<DetailActivity> c = open(it.itemId);
        DetailActivity a = c.get();
        // the "+N" bubble needs the laid-out row width, which the likers reloaded on a return to the screen find
        c.pause().resume();
        AppTests.waitFor(() -> a.findViewById(R.id.like_arror).getVisibility() == View.VISIBLE);
        // The more arrow starts the user list of likers; its intent is then built into that screen
        // to check the rows.
        a.findViewById(R.id.like_item_more_arror).performClick();
        Intent likers = shadowOf(a).getNextStartedActivity();
        CommonUserListActivity list = Robolectric.buildActivity(CommonUserListActivity.class, likers).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.myFollower_listView)).getRefreshableView();
        // Rows arrive asynchronously, and row() returns null until the named user's row is bound.
        AppTests.waitFor(() -> row(lv, "liker0-b5") != null);
        TextView follow = row(lv, "liker0-b5").findViewById(R.id.myFollower_ok_btn);
        assertEquals("关注", follow.getText().toString());
        // Each press toggles the button text between follow and unfollow, and changes the
        // signed-in user's followings in the store.
        follow.performClick();
        AppTests.waitFor(() -> "取消关注".equals(follow.getText().toString()));
        // Looked up by name because the store assigned the ids.
        ApiStore.User liker0 = store.user("liker0-b5");
        synchronized (store) {
            assertTrue(store.users.get(me).followings.contains(liker0.id));
        }
        follow.performClick();
        AppTests.waitFor(() -> "关注".equals(follow.getText().toString()));
        synchronized (store) {
            assertTrue(store.users.get(me).followings.isEmpty());
        }
    }

    /**
     * Scans only the ListView's current child views, so a row that is scrolled out of view or not
     * yet bound comes back as null.
     */
    private static View row(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(R.id.myFollower_name);
            if (v != null && name.equals(((TextView) v).getText().toString())) return lv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void shareToWeiboReachesServerCallback() {
        ApiStore.Item it = item(user("owner-b6"));
        AppTests.signIn("sharer-b6");
        DetailActivity a = open(it.itemId).get();
        // The share button opens a dialog that lists the platforms.
        a.findViewById(R.id.share_item_iv).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("把物品分享到", text(share.findViewById(android.R.id.content), R.id.show_title));
        ListView platforms = share.findViewById(R.id.dialog_share_listview);
        // populateItems creates the list's child views, which are not laid out in the test
        // otherwise, so getChildAt can find the rows.
        shadowOf(platforms).populateItems();
        assertEquals("新浪微博", text(platforms.getChildAt(0), R.id.dialog_share_listview_textview));
        // Choosing the first platform, Weibo, should produce a share record at the app server and
        // a post at the SNS stub; the record is polled for because it arrives asynchronously.
        shadowOf(platforms).performItemClick(0);
        AppTests.waitFor(() -> {
            synchronized (store) {
                return store.records.stream().anyMatch(r -> r.kind.equals("share"));
            }
        });
        synchronized (store) {
            // Index 0 is the share, because the list was empty after the reset and the size check
            // below expects only this record.
            ApiStore.Record r = store.records.get(0);
            assertEquals("weibo", r.fields.get("provider"));
            assertEquals(String.valueOf(it.itemId), r.fields.get("itemId"));
            assertTrue(r.fields.get("content").startsWith("我在@好物汇 发现个好东东："));
            assertTrue(r.fields.get("content").contains("http://goods-app.example/m/item/" + it.itemId));
        }
        assertTrue(SnsServer.shared().posts.stream().anyMatch(p -> "weibo".equals(p.get("platform"))));

        // WeChat is not on this device: the code's message, and no callback
        a.findViewById(R.id.share_item_iv).performClick();
        // The second entry's app is absent on the device, so only a toast appears and the record
        // count stays at 1.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_listview)).performItemClick(1);
        AppTests.waitFor(() -> "您没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertEquals(1, store.records.size());
        }
    }

    @Test
    public void reportNeedsAReasonThenReachesServer() {
        ApiStore.Item it = item(user("owner-b7"));
        int me = AppTests.signIn("reporter-b7").userId;
        DetailActivity a = open(it.itemId).get();
        overflow(a, R.id.detail_report);
        Dialog report = ShadowDialog.getLatestDialog();
        // Submitting without a reason shows a toast and leaves the dialog open.
        report.findViewById(R.id.report_submit).performClick();
        AppTests.waitFor(() -> "该填写举报理由".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.report_content)).setText("假货");
        // With a reason, the report reaches the server, which adds this user to the item's
        // reporters and records the text.
        report.findViewById(R.id.report_submit).performClick();
        AppTests.waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertTrue(it.reporters.contains(me));
            assertEquals("假货", store.records.get(0).fields.get("content"));
        }

        // a second report of the same item: the server's code 30001 gives the code's message
        overflow(a, R.id.detail_report);
        report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.report_content)).setText("还是假货");
        report.findViewById(R.id.report_submit).performClick();
        AppTests.waitFor(() -> "你已经举报过该物品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownerMarksSoldThenDeletesItem() {
        ApiStore.User owner = user("owner-b8");
        ApiStore.Item it = item(owner);
        AppTests.signIn("owner-b8");
        DetailActivity a = open(it.itemId).get();
        // For the owner, the chat icon marks the item as sold after a confirm; the status tag
        // appears and the store's status becomes archived.
        a.findViewById(R.id.chat_item_iv).performClick();
        confirm("设置状态为已出手？别人将无法筛选出本物品，但可以从你个人页面看到");
        AppTests.waitFor(() -> a.findViewById(R.id.detail_item_status_tag).getVisibility() == View.VISIBLE);
        synchronized (store) {
            assertEquals("archived", it.status);
        }

        // The overflow offers delete to the owner; confirming it sets the status to deleted and
        // closes the screen.
        overflow(a, R.id.detail_delete);
        confirm("要删除本物品吗？");
        AppTests.waitFor(a::isFinishing);
        synchronized (store) {
            assertEquals("deleted", it.status);
        }
    }

    @Test
    public void addressOpensMap() throws Exception {
        ApiStore.Item it = item(user("owner-b10"));
        DetailActivity a = open(it.itemId).get();
        a.findViewById(R.id.address_area).performClick();
        // The address area starts the map screen, and that intent is built into a real activity so
        // the map can be inspected.
        Intent map = shadowOf(a).getNextStartedActivity();
        CommonMapTencentActivity m = Robolectric.buildActivity(CommonMapTencentActivity.class, map).setup().get();
        MapView view = m.findViewById(R.id.detail_location_map);
        // The overlays are read through MapView's private mItems field and the overlay's mTitle
        // field; the first overlay's title must be the item's address.
        Field items = MapView.class.getDeclaredField("mItems");
        items.setAccessible(true);
        Object overlay = ((List<?>) items.get(view)).get(0);
        Field title = overlay.getClass().getDeclaredField("mTitle");
        title.setAccessible(true);
        assertEquals("上海市浦东新区张江路1号", title.get(overlay));
        assertEquals("所在位置", ((TextView) m.findViewById(R.id.actionbar_middle)).getText().toString());
    }

    @Test
    public void vendorItemCallsSellerAndOpensRefererPage() {
        ApiStore.User owner = user("owner-b11");
        ApiStore.Item it = item(owner);
        // Setting a vendor changes the owner block. The owner's mobile feeds the call intent, and
        // referer is the page that both the browser and the in-app webview open.
        synchronized (store) {
            owner.mobile = "13800000000";
            it.vendorId = 7;
            it.vendorName = "闲鱼";
            // The referer points at the stub server, so the webview has a page it can reach.
            it.referer = ApiServer.shared().url() + "/images/default.png";
        }
        DetailActivity a = open(it.itemId).get();
        // With a vendor set, the owner-name field shows the vendor link text instead of the
        // owner's name.
        assertEquals("去闲鱼查看更多内容", text(a, R.id.ower_name_tv));
        a.findViewById(R.id.vender_name).performClick();
        confirm("是否直接拨打电话联系卖家？");
        Intent call = shadowOf(a).getNextStartedActivity();
        // A direct call intent whose tel: URI is built from the owner's mobile.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        // The go control must actually be shown before it is tapped.
        assertTrue(a.findViewById(R.id.vender_go).isShown());
        a.findViewById(R.id.vender_go).performClick();
        confirm("离开本应用在浏览器中打开来源网页？");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(it.referer, browser.getDataString());

        // Tapping the profile area opens the referer inside the app's webview rather than the
        // owner's profile.
        a.findViewById(R.id.detail_profile_container).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals(it.referer, shadowOf((android.webkit.WebView) w.findViewById(R.id.common_webview)).getLastLoadedUrl());
    }

    /** A shared item link with a query (tapped in another app) opens the detail screen, which shows that item. */
    @Test
    public void sharedItemLinkOpensThatItem() {
        ApiStore.Item it = item(user("owner-link"));
        // The item id comes from the URI path, and the query string must not stop the screen from
        // reading it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sharecircle://item/" + it.itemId + "?from=share"));
        link.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, link).setup().get();
        AppTests.waitFor(() -> a.mItem != null && text(a, R.id.title_tv).length() > 0);
        assertEquals("山地自行车", text(a, R.id.title_tv));
        assertEquals("骑了一年", text(a, R.id.desc_tv));
    }
}
