/*
 * Robolectric tests walk the app's publish flow from the publish screen through its picker
 * screens, against a stub API server whose shared store they seed and inspect. Each test signs in
 * a user and opens the publish screen with openPublish. It usually pauses that screen, opens the
 * next one with next or by building the started intent, and hands back the result. It then resumes
 * the publish screen and reads its fields. PublishData.getInstantce holds the draft, its images
 * and image list across screens. Uploads can still be running, so tests wait with AppTests.waitFor
 * and the teardown waits for them to end.
 */
package com.dorsarel.sharecircle.activity.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.account.CreateAddressTencentActivity;
import com.dorsarel.sharecircle.activity.account.MyAddressActivity;
import com.dorsarel.sharecircle.common.PictureActivity;
import com.dorsarel.sharecircle.common.PublishPhotoViewActivity;
import com.dorsarel.sharecircle.model.Profile;
import com.dorsarel.sharecircle.XCircleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.activity.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishScreensTest {
    /**
     * Shared with the server, so the reads of its collections below are done while holding its
     * lock.
     */
    private final ApiStore store = ApiServer.shared().store();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Each test ends only once its uploads have ended and its media scans are ended, so none
        // of them runs on into the next test's reset.
        AppTests.waitFor(PublishTests::uploadsEnded);
        endMediaScans();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The title is cut at 30 and loses emoji, the description counter counts, a blank title is refused. */
    @Test
    public void titleAndDescriptionLimits() {
        AppTests.signIn("writer");
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        click(pc.get(), R.id.publish_desc_container);
        pc.pause();
        PublishActivity p = pc.get();
        p.findViewById(R.id.publish_title_container).performClick();
        DescActivity desc = next(p, DescActivity.class).get();
        EditText title = desc.findViewById(R.id.desc_title);
        // The title field drops the surrogate pair of the emoji and keeps the two characters
        // before it.
        title.setText("台灯\uD83D\uDE00");
        assertEquals("台灯", title.getText().toString());
        // The 35-character title is cut to 30.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出五个字");
        assertEquals(30, title.getText().length());
        // Five characters are typed, spaces included, and counted as 3, so the counter counts the
        // trimmed text; the publish screen later shows it without the spaces.
        type(desc, R.id.desc_content, " 八成新 ");
        assertEquals("3/1000", text(desc, R.id.desc_count));

        // The clear button empties the title, so saving is refused with a toast, which is read
        // after a frame.
        click(desc, R.id.clear_btn);
        click(desc, R.id.actionbar_right);
        AppTests.frame();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        type(desc, R.id.desc_title, "台灯");
        click(desc, R.id.actionbar_right);
        // Resuming the publish screen shows the saved title and the trimmed description.
        pc.resume();
        assertEquals("台灯", text(p, R.id.publish_title));
        assertEquals("八成新", text(p, R.id.publish_desc));
    }

    /** A category, then its brand found through the search field. */
    @Test
    public void categoryThenSearchedBrand() {
        AppTests.signIn("brander");
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        PublishActivity p = pc.get();
        pc.pause();
        click(p, R.id.publish_categoty_container);
        CategoryActivity category = next(p, CategoryActivity.class).get();
        // The second category row starts the brand screen for a result instead of finishing at
        // once.
        clickRow(category, 1);
        Intent toBrand = shadowOf(category).getNextStartedActivityForResult().intent;
        BrandActivity brand = org.robolectric.Robolectric.buildActivity(BrandActivity.class, toBrand).setup().get();
        // Waits until the adapter holds more than two rows, so the server's brands are in before
        // the search is typed.
        AppTests.waitFor(() -> brandRows(brand).getAdapter().getCount() > 2);
        type(brand, R.id.brand_search, "海");
        // Taking one row and the footer views off the adapter count leaves the matches for the
        // search, exactly one.
        assertEquals(1, brandRows(brand).getAdapter().getCount() - 1 - brandRows(brand).getFooterViewsCount());
        assertEquals("海尔", ((TextView) clickRow(brand, 0).findViewById(R.id.myCircle_name)).getText().toString());
        // The brand screen's result goes back to the category screen, which then finishes, and the
        // publish screen shows category and brand together.
        shadowOf(category).receiveResult(toBrand, shadowOf(brand).getResultCode(), null);
        assertTrue(category.isFinishing());
        pc.resume();
        assertEquals("家电(海尔)", text(p, R.id.publish_categoty));
    }

    private static ListView brandRows(BrandActivity brand) {
        // The pull-to-refresh wrapper is unwrapped to the ListView that holds the rows.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) brand.findViewById(R.id.myCircle_listView))
                .getRefreshableView();
    }

    /** The server's qualities are listed and the chosen one shows on the publish screen. */
    @Test
    public void quality() {
        AppTests.signIn("judge");
        loadReferenceLists();
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        PublishActivity p = pc.get();
        pc.pause();
        click(p, R.id.publish_quality_container);
        QualityActivity q = next(p, QualityActivity.class).get();
        // The expected label is the second quality in the store, the same row clicked just below,
        // and that click also finishes the quality screen.
        String second = store.qualities.get(1).getAsJsonObject().get("name").getAsString();
        assertEquals(second, ((TextView) clickRow(q, 1).findViewById(R.id.myCircle_name)).getText().toString());
        assertTrue(q.isFinishing());
        pc.resume();
        assertEquals(second, text(p, R.id.publish_quality));
    }

    /** From the address list, "+" makes a new address that becomes the item's address. */
    @Test
    public void newAddress() {
        Profile me = AppTests.signIn("mover");
        // One address exists before the screen opens, and the publish screen shows it once loaded,
        // before the new one replaces it.
        addAddress(me.userId, "人民路1号", true);
        loadReferenceLists();
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        PublishActivity p = pc.get();
        AppTests.waitFor(() -> "人民路1号".equals(text(p, R.id.publish_address)));
        pc.pause();
        click(p, R.id.publish_address_container);
        ActivityController<MyAddressActivity> ac = next(p, MyAddressActivity.class);
        MyAddressActivity list = ac.get();
        click(list, R.id.ab_right_container);
        // The "+" starts the create screen for a result, which is built here from its intent.
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        CreateAddressTencentActivity c = org.robolectric.Robolectric.buildActivity(CreateAddressTencentActivity.class, create)
                .setup().get();
        // The static location city is saved, set to 上海 for the create screen, and restored in
        // finally so later tests see the old value.
        String city = XCircleApplication.mLocationCityStr;
        XCircleApplication.mLocationCityStr = "上海"; // as the location fix leaves it
        try {
            type(c, R.id.city_tv, "上海 上海");
            type(c, R.id.address, "南京西路2号");
            click(c, R.id.actionbar_right);
            AppTests.waitFor(c::isFinishing);
        } finally {
            XCircleApplication.mLocationCityStr = city;
        }
        ac.pause();
        // With the create result delivered, the list screen finishes and the publish screen shows
        // the new address.
        shadowOf(list).receiveResult(create, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        ac.resume();
        assertTrue(list.isFinishing());
        pc.resume();
        assertEquals("南京西路2号", text(p, R.id.publish_address));
        // The draft's address id must equal the id the store gave the new address.
        synchronized (store) {
            assertEquals(PublishData.getInstantce().item.addressId,
                    store.addresses.values().stream().filter(a -> "南京西路2号".equals(a.address)).findFirst().get().addressId);
        }
    }

    /** Album folders, a grid counting n/8 and stopping at 8, a long press showing the photo, the choice uploaded. */
    @Test
    public void photosFromTheAlbum() throws Exception {
        AppTests.signIn("album");
        // Mounted external storage and three real JPEG files, two in the Camera bucket and one in
        // Screenshots, with no thumbnails.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        MatrixCursor thumbs = new MatrixCursor(new String[] {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
        MatrixCursor media = new MatrixCursor(new String[] {"_id", "_data", "title", "_size", "bucket_display_name", "date_added"});
        for (int i = 1; i <= 3; i++) {
            File f = jpeg(new File(dir, "p" + i + ".jpg"));
            media.addRow(new Object[] {i, f.getPath(), "p" + i, "100", i < 3 ? "Camera" : "Screenshots", 1000L + i});
        }
        // The cursors are static so the provider instance that Robolectric creates can return
        // them. Registering it under MediaStore.AUTHORITY routes the album screens' media queries
        // to it.
        Album.thumbs = thumbs;
        Album.media = media;
        org.robolectric.Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);

        // Seven images already in the draft leave room for one more under the limit of 8.
        for (int i = 0; i < 7; i++) { // seven photos chosen before
            com.dorsarel.sharecircle.model.Image held = new com.dorsarel.sharecircle.model.Image();
            held.setImageID(100 + i);
            held.setStatus(103);
            PublishData.getInstantce().mImages.add(held);
        }
        PublishActivity p = openPublish(1, "发布待交换物品").get();
        // Menu item 2 starts the album folder list for a result; item 1, used further down, starts
        // the camera.
        p.onContextItemSelected(new RoboMenuItem(2));
        Intent toList = shadowOf(p).getNextStartedActivityForResult().intent;
        PhotoListActivity folders = org.robolectric.Robolectric.buildActivity(PhotoListActivity.class, toList).setup().get();
        ListView list = folders.findViewById(R.id.file_explorer_list);
        // Two buckets, Camera and Screenshots; the Camera row is found by its "Camera(2)" label,
        // not by position.
        AppTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int camera = -1;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Camera(2)".equals(((TextView) row.findViewById(R.id.file_explorer_list_item_name)).getText().toString())) camera = i;
        }
        list.performItemClick(null, camera, camera);
        Intent toGrid = shadowOf(folders).getNextStartedActivityForResult().intent;
        PhotoGridActivity gridScreen = org.robolectric.Robolectric.buildActivity(PhotoGridActivity.class, toGrid).setup().get();
        GridView grid = gridScreen.findViewById(R.id.file_explorer_grid);
        // each cell binds, and takes its click listener, in a task that it posts while the grid lays out
        AppTests.waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1).hasOnClickListeners());
        // The seven earlier images show as 7 of 8.
        assertEquals("选择图片(7/8)", text(gridScreen, R.id.actionbar_middle));
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick(); // a ninth photo is not taken
        AppTests.frame();
        assertEquals("选择图片(8/8)", text(gridScreen, R.id.actionbar_middle));
        // A long press opens the photo full size in PictureActivity instead of selecting it.
        grid.getChildAt(1).performLongClick();
        Intent full = shadowOf(gridScreen).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), full.getComponent().getClassName());
        org.robolectric.Robolectric.buildActivity(PictureActivity.class, full).setup();

        // Confirming returns through both pickers. The grid's result reaches the folder list,
        // which finishes, and the folder list's result reaches the publish screen.
        click(gridScreen, R.id.actionbar_right);
        shadowOf(folders).receiveResult(toGrid, shadowOf(gridScreen).getResultCode(), null);
        assertTrue(folders.isFinishing());
        shadowOf(p).receiveResult(toList, shadowOf(folders).getResultCode(), null);
        // Only the one newly chosen photo is uploaded, so the store holds one image while the
        // draft holds all 8.
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);
        synchronized (store) {
            assertEquals(1, store.images.size());
        }
        assertEquals(8, PublishData.getInstantce().mImages.size());
        assertEquals(8, ((GridView) p.findViewById(R.id.grid_view_pic)).getAdapter().getCount()); // no "添加图片" cell
    }

    /** The device's media store as the album screens read it: thumbnails and images. */
    public static class Album extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is created; the same cursor objects are returned on
         * every query.
         */
        static MatrixCursor thumbs, media;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            // Any URI whose path contains "thumbnails" gets the thumbnail cursor and any other
            // gets the media cursor, whatever the projection, selection or order. Inserts, deletes
            // and updates change nothing.
            return uri.getPath().contains("thumbnails") ? thumbs : media;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A chosen photo is shown full size and removed with "删除". */
    @Test
    public void reviewAndRemoveAPhoto() throws Exception {
        AppTests.signIn("reviewer");
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        PublishActivity p = pc.get();
        // takePhoto adds a photo, and the test waits for its upload to show in the image list.
        takePhoto(p);
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);
        GridView grid = p.findViewById(R.id.grid_view_pic);
        // Tapping the photo cell opens the viewer on that photo.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pc.pause();
        PublishPhotoViewActivity view = next(p, PublishPhotoViewActivity.class).get();
        // One pager page for the one photo.
        assertEquals(1, ((android.support.v4.view.ViewPager) view.findViewById(R.id.view_pager)).getAdapter().getCount());
        click(view, R.id.actionbar_right);
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the delete closes the viewer. The publish screen then has no images, and its
        // grid keeps a single cell that is not a photo.
        confirm.findViewById(R.id.confirm_submit).performClick();
        assertTrue(view.isFinishing());
        pc.resume();
        assertTrue(PublishData.getInstantce().mImages.isEmpty());
        assertTrue(PublishData.getInstantce().mImageVoList.isEmpty());
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * The camera comes back without saving its photo: the photo is shown as failed, not as uploading for ever.
     * Native graphics, where decoding a missing file gives no picture, as on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTheCameraDidNotSaveIsShownAsFailed() throws Exception {
        AppTests.signIn("camera-without-photo");
        PublishActivity p = openPublish(1, "发布待交换物品").get();
        // Menu item 1 starts the camera for a result, and RESULT_OK comes back with no data and no
        // file written.
        p.onContextItemSelected(new RoboMenuItem(1));
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        AppTests.waitFor(() -> PublishData.getInstantce().mImages.size() == 1 && uploadsEnded());
        // The photo ends with status 104, and its cell's cover reads "上传失败！" rather than showing
        // it still uploading.
        assertEquals(104, PublishData.getInstantce().mImages.get(0).getStatus());
        GridView grid = p.findViewById(R.id.grid_view_pic);
        assertEquals("上传失败！", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_cover)).getText().toString());
    }

    /** With a failed photo before an uploaded one, the user deletes the uploaded one in the viewer: it is not sent. */
    @Test
    public void removingAPhotoAfterAFailedOneDropsItsUpload() throws Exception {
        AppTests.signIn("reviewer-after-failure");
        synchronized (store) {
            store.failingUploads = 6; // the first try and the five automatic retries
        }
        ActivityController<PublishActivity> pc = openPublish(1, "发布待交换物品");
        PublishActivity p = pc.get();
        takePhoto(p);
        // Waits until every failing try is used up, the first photo has status 104 and no upload
        // is still running.
        AppTests.waitFor(() -> store.failingUploads == 0 && PublishData.getInstantce().mImages.get(0).getStatus() == 104
                && uploadsEnded());
        // The second photo uploads, giving one entry in the image list.
        takePhoto(p);
        AppTests.waitFor(() -> PublishData.getInstantce().mImageVoList.size() == 1);

        GridView grid = p.findViewById(R.id.grid_view_pic);
        // Opens the viewer on the second cell, the uploaded photo.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pc.pause();
        PublishPhotoViewActivity view = next(p, PublishPhotoViewActivity.class).get();
        click(view, R.id.actionbar_right);
        AppTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_submit).performClick();
        assertTrue(view.isFinishing());
        pc.resume();
        // The failed first photo remains with status 104. The deleted one is gone from both lists,
        // so its upload is not sent with the item.
        assertEquals(104, PublishData.getInstantce().mImages.get(0).getStatus());
        assertEquals(1, PublishData.getInstantce().mImages.size());
        assertTrue(PublishData.getInstantce().mImageVoList.isEmpty());
    }
}
