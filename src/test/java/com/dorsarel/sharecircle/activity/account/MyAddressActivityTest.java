/*
 * Exercises the user's address list and the address editor against the stub server: listing,
 * making a row primary, deleting, refusing to delete an address an item uses, editing, and
 * creating with the city picker and a dragged map marker. Addresses are written straight into the
 * stub store under its lock and read back the same way. The list is reached either from the
 * edit-profile screen's address row or by building it directly. Screens the app starts are rebuilt
 * from the recorded intents. Because the list fills asynchronously, the waits keep idling the main
 * looper until the adapter count and the laid-out children both match.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briralix.fleetadsdk.view.ProgressDialogBox;
import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.databse.DBCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.AppTests.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    /**
     * Stores an address with a fresh id from the store and a fixed point of 31.2, 121.5. Only the
     * location id and the text vary between tests.
     */
    private static ApiStore.Address address(int userId, int locationId, String text, boolean primary) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            ApiStore.Address a = new ApiStore.Address();
            a.addressId = store.nextId();
            a.userId = userId;
            a.locationId = locationId;
            a.address = text;
            a.lat = 31.2;
            a.lng = 121.5;
            a.isPrimary = primary;
            store.addresses.put(a.addressId, a);
            return a;
        }
    }

    private static ApiStore.Address stored(int id) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            return store.addresses.get(id);
        }
    }

    /** Opens my addresses from the profile's address row and waits for the list. */
    private static ActivityController<MyAddressActivity> openList(EditProfileActivity profile, int rows) {
        profile.findViewById(R.id.address_layout).performClick();
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        // The wait passes only when the adapter holds exactly the expected rows and the list has
        // laid out more children than that, the header plus every row. This keeps later row(...)
        // calls from returning null.
        AppTests.waitFor(() -> laidOut(c.get()) && rows(c.get()) == rows
                && list(c.get()).getChildCount() > rows);
        return c;
    }

    /** Lets the screen draw a frame, as the device would between callbacks. */
    private static boolean laidOut(MyAddressActivity a) {
        // Always returns true. Putting it first in a waitFor condition makes every poll advance
        // the main looper by 20 ms before the checks after it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    private static int rows(MyAddressActivity a) {
        // The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter, so the
        // wrapped adapter's count is the number of data rows and excludes the header.
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    private static ListView list(MyAddressActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.myCircle_listView)).getRefreshableView();
    }

    private static View row(MyAddressActivity a, int i) {
        // Adapter position 0 is the header, so data row i sits at position i + 1. Subtracting the
        // first visible position turns that into a child index. For example, row 0 with nothing
        // scrolled is child 1.
        return list(a).getChildAt(i + 1 - list(a).getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list shows city and district, a row is made primary, a free one is deleted. */
    @Test
    public void listSetPrimaryDelete() {
        AccountTests.startApp();
        int me = AppTests.signIn("e6-list").userId;
        ApiStore.Address home = address(me, 111, "花园路1号", true);
        ApiStore.Address work = address(me, 112, "工作路2号", false);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        MyAddressActivity a = openList(profile, 2).get();
        assertEquals("花园路1号", text(row(a, 0), R.id.address_name));
        assertEquals("上海市 浦东新区", text(row(a, 0), R.id.address_levle));
        // Clicking the mark text on the second row, the non-primary work address, asks the server
        // to make it primary.
        row(a, 1).findViewById(R.id.mark_text).performClick();
        // the server answers before the screen's callback updates the profile
        AppTests.waitFor(() -> stored(work.addressId).isPrimary && XCircleApplication.mCurrentUser.address != null);
        assertFalse(stored(home.addressId).isPrimary);
        assertEquals("工作路2号", XCircleApplication.mCurrentUser.address);

        // Position 1 is the first data row, here the home address that stopped being primary in
        // the step above. The click opens the row's action dialog, and delete then raises a
        // confirm dialog.
        list(a).performItemClick(row(a, 0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.method_pop_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_submit).performClick();
        // laidOut comes last so the list redraws after the adapter shrinks to one row. Without it,
        // row(a, 0) could still show the deleted address's view.
        AppTests.waitFor(() -> stored(home.addressId) == null && rows(a) == 1 && laidOut(a));
        assertEquals("工作路2号", text(row(a, 0), R.id.address_name));
    }

    /** An address an item uses is not deleted; the code's message shows. */
    @Test
    public void addressInUseNotDeleted() {
        AccountTests.startApp();
        int me = AppTests.signIn("e6-used").userId;
        ApiStore.Address used = address(me, 111, "在用路3号", true);
        ApiStore store = ApiServer.shared().store();
        // An item whose addressId points at the address is what makes the address count as in use.
        synchronized (store) {
            ApiStore.Item it = new ApiStore.Item();
            it.itemId = store.nextId();
            it.ownerId = me;
            it.addressId = used.addressId;
            it.title = "台灯";
            store.items.put(it.itemId, it);
        }
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        MyAddressActivity a = openList(profile, 1).get();
        list(a).performItemClick(row(a, 0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.method_pop_delete).performClick();
        // Only the action dialog's delete is clicked, with no confirm. The test expects the screen
        // to stop at the toast, and the address stays in the store.
        AppTests.waitFor(() -> "该地址正在使用不可删除！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(stored(used.addressId));
    }

    /** Editing an address's text and city geocodes it, saves it, and the list shows it on return. */
    @Test
    public void editAddress() {
        AccountTests.startApp();
        int me = AppTests.signIn("e6-edit").userId;
        ApiStore.Address home = address(me, 111, "旧路4号", true);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        ActivityController<MyAddressActivity> c = openList(profile, 1);
        MyAddressActivity a = c.get();
        list(a).performItemClick(row(a, 0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.method_pop_edit).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        CreateAddressTencentActivity edit = Robolectric.buildActivity(CreateAddressTencentActivity.class, open)
                .setup().get();
        // The editor fills its city field from the stored location id, 111, which reads 上海市 浦东新区
        // as on the list.
        assertEquals("上海市 浦东新区", ((EditText) edit.findViewById(R.id.city_tv)).getText().toString());
        EditText text = edit.findViewById(R.id.address);
        assertEquals("旧路4号", text.getText().toString());
        text.setText("南山区新路5号");
        // the city too: from 上海 (one city) to 广东省 (two), then its second city
        edit.findViewById(R.id.city_tv).performClick();
        AccountTests.turn(R.id.provincePicker);
        AccountTests.turn(R.id.cityPicker);
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        edit.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(edit::isFinishing);
        ApiStore.Address saved = stored(home.addressId);
        assertEquals("南山区新路5号", saved.address);
        // The saved location id and latitude come from the city picked on the wheels and the
        // geocoded text, not from the 31.2 the address was created with.
        assertEquals(11, saved.locationId);
        assertEquals(22.53, saved.lat, 0.01);
        // The result is delivered between pause and resume, as it would be while the editor
        // covered the list. The list then has to show the new text after the resume.
        c.pause();
        shadowOf(a).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        c.resume();
        AppTests.waitFor(() -> laidOut(a) && list(a).getChildCount() > 1 && "南山区新路5号".equals(text(row(a, 0), R.id.address_name)));
    }

    /** A new address with a city from the picker and the point where the marker was dragged. */
    @Test
    public void createWithPickerAndMarker() {
        AccountTests.startApp();
        AppTests.signIn("e7-create");
        // Built directly with no intent, so the list has no edit-profile screen behind it. Its
        // action-bar button opens the editor for a new address.
        MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        a.findViewById(R.id.ab_right_container).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        CreateAddressTencentActivity create = Robolectric.buildActivity(CreateAddressTencentActivity.class, open)
                .setup().get();
        AppTests.frame();
        create.findViewById(R.id.city_tv).performClick();
        // Pressing finish without turning the wheels keeps the picker's first city, which the test
        // reads below as location 9.
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        ((EditText) create.findViewById(R.id.address)).setText("滨海路6号");
        create.findViewById(R.id.open_map).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the map is centred on the picked city at zoom 15; the marker stands at 31.22, 121.48
        View map = create.findViewById(R.id.map);
        Location city = DBCache.getInstance().getLocation(9);
        // At zoom 15 the world is 256 × 2^15 pixels across 360 degrees of longitude, about 23301.7
        // pixels per degree. The marker's pixel is its offset in degrees from the centre times
        // that. The y term is subtracted because screen y grows downward.
        double ppd = 256.0 * Math.pow(2, 15) / 360.0;
        float x = (float) (map.getWidth() / 2.0 + (121.48 - city.longitude) * ppd);
        float y = (float) (map.getHeight() / 2.0 - (31.22 - city.lat) * ppd);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 233 pixels right and 233 down, about 0.01 degrees each way at 23301.7
        // px per degree. The marker moves from 31.22, 121.48 to about 31.21, 121.49, which are the
        // values asserted below.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + 233, y + 233, 0));
        create.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(create::isFinishing);
        // The editor returns the new address's id in its result. The default of -1 makes stored
        // return null if the extra is missing.
        int id = shadowOf(create).getResultIntent().getIntExtra("KEY_ADDRESS_ID", -1);
        ApiStore.Address made = stored(id);
        assertEquals("滨海路6号", made.address);
        assertEquals(9, made.locationId);
        assertEquals(31.21, made.lat, 0.0005);
        assertEquals(121.49, made.lng, 0.0005);
        assertTrue(made.userId == user("e7-create").id);
    }

    /** Saving an edit of an address that was removed on the server meanwhile: the waiting dialog stops, "保存失败" shows. */
    @Test
    public void editOfAddressGoneFromServerSaysSaveFailed() {
        AccountTests.startApp();
        int me = AppTests.signIn("address-gone").userId;
        ApiStore.Address home = address(me, 111, "旧路7号", true);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
        MyAddressActivity a = openList(profile, 1).get();
        list(a).performItemClick(row(a, 0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.method_pop_edit).performClick();
        CreateAddressTencentActivity edit = Robolectric.buildActivity(CreateAddressTencentActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.address)).setText("浦东新区新路8号");
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            // Removed after the editor has loaded the address, so the editor still shows it while
            // the server no longer has it.
            store.addresses.remove(home.addressId);
        }
        edit.findViewById(R.id.actionbar_right).performClick();
        // Checked right after the click, before any wait, so the dialog must already be up. It has
        // to be closed again once the failed save is reported.
        assertTrue(ProgressDialogBox.isProgressDialogRunning());
        AppTests.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ProgressDialogBox.isProgressDialogRunning());
        assertFalse(edit.isFinishing());
    }
}
