/*
 * Robolectric tests that drive the publish screen and its sub-screens against the shared stub
 * ApiServer store, then check both the screens and the stored rows. Each test resets, signs in,
 * opens the screen with openPublish(kind, title), and steps into sub-screens with next(...). The
 * publish screen is usually paused while they are open and resumed afterwards so it shows what
 * they chose. Draft state lives in the PublishData singleton, and the edit tests reach the screen
 * through DetailActivity's menu. tearDown waits for uploads and media scans to end so that no work
 * from one test carries into the next.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.activity.account.MyAddressActivity;
import com.dorsarel.sharecircle.activity.detail.DetailActivity;
import com.dorsarel.sharecircle.common.PublishPhotoViewActivity;
import com.dorsarel.sharecircle.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.activity.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
    /**
     * The store is shared by every test; each read of its collections is done under its lock.
     */
    private final ApiStore store = ApiServer.shared().store();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Uploads must be finished before endMediaScans and before the next test's reset.
        AppTests.waitFor(PublishTests::uploadsEnded);
        endMediaScans();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Dialogs can appear only after background work, so this polls until the latest dialog exists
     * and is showing.
     */
    private static Dialog shownDialog() {
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A sell item with a camera photo, title, category/brand, quality, address, price;
     * then "再发一个" opens a fresh screen for the same kind.
     */
    @Test
    public void publishesASellItem() throws Exception {
        Profile me = AppTests.signIn("publisher");
        // home is the id of the default address, which the screen fills in by itself once it
        // loads; the waitFor below waits for that.
        int home = addAddress(me.userId, "人民路1号", true);
        loadReferenceLists();
        // Kind 3 is stored on the saved item as exchangeMethodId, as asserted below.
        ActivityController<PublishActivity> pc = openPublish(3, "发布待交易物品");
        PublishActivity p = pc.get();
        AppTests.waitFor(() -> "人民路1号".equals(text(p, R.id.publish_address)));

        takePhoto(p);
        // One entry in mImageVoList means the camera photo has finished uploading.
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);

        // Paused while the sub-screens are open; the resume below makes it show their choices,
        // which 194–195 check.
        pc.pause();
        click(p, R.id.publish_title_container);
        DescActivity desc = next(p, DescActivity.class).get();
        type(desc, R.id.desc_title, "九成新自行车");
        type(desc, R.id.desc_content, "骑了一年");
        click(desc, R.id.actionbar_right);
        assertTrue(desc.isFinishing());

        click(p, R.id.publish_categoty_container);
        CategoryActivity category = next(p, CategoryActivity.class).get();
        // Category row 0 followed by brand row 1 is saved as categoryId 1 and brandId 2, and it is
        // shown as 数码(华为). Picking a brand also closes the brand screen.
        clickRow(category, 0);
        BrandActivity brand = next(category, BrandActivity.class).get();
        clickRow(brand, 1);
        assertTrue(brand.isFinishing());

        click(p, R.id.publish_quality_container);
        clickRow(next(p, QualityActivity.class).get(), 0);

        click(p, R.id.publish_address_container);
        clickRow(next(p, MyAddressActivity.class).get(), 0);
        pc.resume();

        assertEquals("九成新自行车", text(p, R.id.publish_title));
        assertEquals("数码(华为)", text(p, R.id.publish_categoty));
        // The price is typed on the resumed screen because it is a field of the publish screen
        // itself.
        type(p, R.id.publish_price, "120");
        click(p, R.id.publish_confirm);
        Dialog done = shownDialog();

        synchronized (store) {
            assertEquals(1, store.items.size());
            ApiStore.Item it = store.items.values().iterator().next();
            assertEquals("九成新自行车", it.title);
            assertEquals("骑了一年", it.description);
            assertEquals(120f, it.price, 0);
            assertEquals(1, it.categoryId);
            assertEquals(2, it.brandId);
            assertEquals(3, it.exchangeMethodId);
            assertEquals(home, it.addressId);
            assertTrue(it.qualityId > 0);
            assertEquals(1, it.pics.size());
            // The regex extracts the image id from the picture URL (".../images/42?x" gives "42"),
            // and the id must be a key in store.images, so the picture points at an image that was
            // uploaded.
            assertTrue(store.images.containsKey(Integer.parseInt(
                    it.pics.get(0).get("originalUrl").replaceAll(".*/images/(\\d+).*", "$1"))));
        }
        assertEquals("查看物品", ((TextView) done.findViewById(R.id.right_button)).getText().toString());
        // The left button ("再发一个") opens a fresh publish screen of the same kind: empty title,
        // price row VISIBLE (0), and the default address filled in again.
        done.findViewById(R.id.left_button).performClick();
        PublishActivity again = next(p, PublishActivity.class).get();
        assertEquals("发布待交易物品", text(again, R.id.actionbar_middle));
        assertEquals("", text(again, R.id.publish_title));
        assertEquals(0, again.findViewById(R.id.publish_price_container).getVisibility());
        AppTests.waitFor(() -> "人民路1号".equals(text(again, R.id.publish_address)));
    }

    /** A photo whose upload keeps failing is marked, and the popup's retry uploads it. */
    @Test
    public void failedUploadIsOfferedAgain() throws Exception {
        AppTests.signIn("retrier");
        synchronized (store) {
            store.failingUploads = 6; // the first try and the five automatic retries
        }
        PublishActivity p = openPublish(1, "发布待交换物品").get();
        takePhoto(p);
        // the failed task ends before the retry, as it does long before a user could tap
        AppTests.waitFor(() -> store.failingUploads == 0 && PublishData.getInstantce().mImages.get(0).getStatus() == 104
                && uploadsEnded());
        // Once every try has failed, the first cell's cover shows 上传失败！.
        GridView grid = p.findViewById(R.id.grid_view_pic);
        assertEquals("上传失败！", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_cover))
                .getText().toString());

        // Tapping the failed cell opens a popup whose retry runs while failingUploads is already
        // 0, so this upload succeeds, the status becomes 103, and exactly one image is stored.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shownDialog().findViewById(R.id.method_pop_repry).performClick();
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);
        assertEquals(103, PublishData.getInstantce().mImages.get(0).getStatus());
        synchronized (store) {
            assertEquals(1, store.images.size());
        }
    }

    /** Selling without a price gives the code's message and creates nothing. */
    @Test
    public void sellingWithoutAPriceIsRefused() {
        AppTests.signIn("no-price");
        PublishActivity p = openPublish(3, "发布待交易物品").get();
        // The draft is filled directly in PublishData with every field except the price, so
        // confirming must be refused.
        PublishData.getInstantce().item.title = "台灯";
        PublishData.getInstantce().item.categoryName = "家居";
        PublishData.getInstantce().item.qualityName = "全新";
        PublishData.getInstantce().item.address = "人民路1号";
        click(p, R.id.publish_confirm);
        // Lets the queued toast appear before it is read.
        AppTests.frame();
        assertEquals("请填写完整物品信息", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            assertTrue(store.items.isEmpty());
        }
    }

    /** Leaving part-way and saving keeps a draft that the next visit with the same kind restores. */
    @Test
    public void leavingKeepsADraft() throws Exception {
        AppTests.signIn("drafter");
        ActivityController<PublishActivity> pc = openPublish(2, "发布待赠送物品");
        PublishActivity p = pc.get();
        takePhoto(p);
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);
        pc.pause();
        click(p, R.id.publish_title_container);
        DescActivity desc = next(p, DescActivity.class).get();
        type(desc, R.id.desc_title, "旧书一箱");
        click(desc, R.id.actionbar_right);
        pc.resume();
        // The back key, rather than finish(), is what brings up the save-as-draft dialog.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog save = shownDialog();
        assertEquals("保存为草稿", ((TextView) save.findViewById(R.id.confirm_title)).getText().toString());
        save.findViewById(R.id.confirm_submit).performClick();
        assertTrue(p.isFinishing());

        // With the in-memory draft dropped, the next screen can only restore from what the save
        // stored.
        PublishData.setPublishData(null); // a later visit, the app started anew
        PublishActivity again = openPublish(2, "发布待赠送物品").get();
        assertEquals("旧书一箱", text(again, R.id.publish_title));
        // Two cells are the saved photo plus the add-photo cell.
        assertEquals(2, ((GridView) again.findViewById(R.id.grid_view_pic)).getAdapter().getCount());
        assertEquals(1, PublishData.getInstantce().mImageVoList.size());
    }

    /**
     * Stores an item owned by ownerId with two pictures on the stub server, default.png?0 and ?1;
     * the suffixes let the edit test tell the pictures apart. Returns the new item id.
     */
    private int ownItem(int ownerId) {
        synchronized (store) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = store.nextId();
            it.ownerId = ownerId;
            it.title = "旧沙发";
            it.categoryId = 3;
            it.qualityId = 1;
            it.exchangeMethodId = 1;
            it.address = "人民路1号";
            for (int i = 0; i < 2; i++) {
                Map<String, String> pic = new LinkedHashMap<>();
                pic.put("originalUrl", ApiServer.shared().url() + "/images/default.png?" + i);
                it.pics.add(pic);
            }
            store.items.put(it.itemId, it);
            return it.itemId;
        }
    }

    /**
     * Kept so that the edit screen's result can be handed back to DetailActivity against the same
     * request.
     */
    private Intent editIntent;

    /** The edit screen as DetailActivity's menu "编辑" opens it for one's own item. */
    private PublishActivity openEdit(int itemId, DetailActivity[] detailOut) {
        Intent intent = new Intent(XCircleApplication.getContext(), DetailActivity.class);
        intent.putExtra(DetailActivity.ITEM_ID_CODE, itemId);
        ActivityController<DetailActivity> dc = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity d = dc.get();
        // The menu is clicked again on every poll until its popup exists, because the detail
        // screen may not be ready for the first click.
        AppTests.waitFor(() -> {
            d.findViewById(R.id.ab_right_container).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.detail_edit).performClick();
        detailOut[0] = d;
        // DetailActivity starts the edit screen for a result; the edit screen is built from that
        // same intent, as the system would build it.
        editIntent = shadowOf(d).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PublishActivity.class, editIntent).setup().get();
    }

    /** Edit one's own item, drop a photo, add one, change the title, save. */
    @Test
    public void editsOwnItem() throws Exception {
        Profile me = AppTests.signIn("editor");
        loadReferenceLists();
        int itemId = ownItem(me.userId);
        DetailActivity[] d = new DetailActivity[1];
        PublishActivity p = openEdit(itemId, d);
        assertEquals("旧沙发", text(p, R.id.publish_title));
        // Three cells are the two stored pictures plus the add-photo cell.
        assertEquals(3, ((GridView) p.findViewById(R.id.grid_view_pic)).getAdapter().getCount());

        GridView grid = p.findViewById(R.id.grid_view_pic);
        // Opening the first cell and confirming deletion removes the ?0 picture; after onResume
        // the grid shows 2 cells, the ?1 picture plus the add cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PublishPhotoViewActivity photos = next(p, PublishPhotoViewActivity.class).get();
        click(photos, R.id.actionbar_right);
        shownDialog().findViewById(R.id.confirm_submit).performClick();

        click(p, R.id.publish_title_container);
        DescActivity desc = next(p, DescActivity.class).get();
        type(desc, R.id.desc_title, "旧沙发，三人座");
        click(desc, R.id.actionbar_right);
        // Called directly so the grid and the title pick up the deletion and the new text.
        p.onResume();
        assertEquals(2, grid.getAdapter().getCount());
        takePhoto(p);
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);
        assertEquals(3, grid.getAdapter().getCount());

        click(p, R.id.publish_confirm);
        AppTests.waitFor(p::isFinishing);
        synchronized (store) {
            ApiStore.Item it = store.items.get(itemId);
            assertEquals("旧沙发，三人座", it.title);
            assertEquals(2, it.pics.size());
            // The kept old picture stays first and the new upload (.jpg) comes after it.
            assertTrue(it.pics.get(0).get("originalUrl").endsWith("?1"));
            assertTrue(it.pics.get(1).get("originalUrl").endsWith(".jpg"));
        }
        // Delivering RESULT_OK to the detail screen makes it reload and show the new title.
        shadowOf(d[0]).receiveResult(editIntent, android.app.Activity.RESULT_OK, null);
        AppTests.waitFor(() -> "旧沙发，三人座".equals(text(d[0], R.id.title_tv)));
    }

    /** Delete one's own item from the edit screen. */
    @Test
    public void deletesOwnItem() {
        Profile me = AppTests.signIn("deleter");
        int itemId = ownItem(me.userId);
        DetailActivity[] d = new DetailActivity[1];
        PublishActivity p = openEdit(itemId, d);
        // On the edit screen the right action bar button deletes the item; the stored item is
        // marked "deleted" rather than removed, and the screen returns RESULT_DELETE.
        click(p, R.id.actionbar_right);
        Dialog confirm = shownDialog();
        assertEquals("要删除本物品吗？", ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
        confirm.findViewById(R.id.confirm_submit).performClick();
        AppTests.waitFor(p::isFinishing);
        synchronized (store) {
            assertEquals("deleted", store.items.get(itemId).status);
        }
        assertEquals(DetailActivity.RESULT_DELETE, shadowOf(p).getResultCode());
    }

    /** The owner of a sell item types a new price, visits the title screen and comes back: the typed price stays. */
    @Test
    public void typedPriceStaysAfterASubScreen() {
        Profile me = AppTests.signIn("repricer");
        int itemId = ownItem(me.userId);
        synchronized (store) {
            // Made a sell item (kind 3) priced 120, which the screen shows as "120".
            store.items.get(itemId).exchangeMethodId = 3;
            store.items.get(itemId).price = 120;
        }
        PublishActivity p = openEdit(itemId, new DetailActivity[1]);
        assertEquals("120", text(p, R.id.publish_price));
        type(p, R.id.publish_price, "99");

        click(p, R.id.publish_title_container);
        DescActivity desc = next(p, DescActivity.class).get();
        click(desc, R.id.actionbar_right);
        assertTrue(desc.isFinishing());
        // After the sub-screen the typed 99 must survive onResume and not be reloaded as the
        // stored 120.
        p.onResume();
        assertEquals("99", text(p, R.id.publish_price));
    }
}
