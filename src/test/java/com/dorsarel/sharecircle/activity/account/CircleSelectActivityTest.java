/*
 * Covers choosing and creating circles from EditProfileActivity. CircleSelectActivity searches or
 * makes a quick circle, and CreateCircleActivity builds one from a city picked in a dialog plus an
 * address or a map point. Robolectric does not hand results back between activities, so each test
 * takes the Intent a screen started, builds that activity, and passes its result code and Intent
 * back with receiveResult, in the order the real screens would. The final checks read the stub
 * store: the new circle's fields, and the user's circle list, which the profile screen updates
 * once it gets the result.
 */
package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.ApiServer;
import stubs.ApiStore;

import static com.dorsarel.sharecircle.AppTests.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleSelectActivityTest {

    /**
     * Looks a circle up by name under the store's lock, since server threads write to it; it
     * returns the first match or null, so a wrong name fails later with a NullPointerException.
     */
    private static ApiStore.Circle circleNamed(String name) {
        ApiStore store = ApiServer.shared().store();
        synchronized (store) {
            return store.circles.values().stream().filter(c -> name.equals(c.name)).findFirst().orElse(null);
        }
    }

    /**
     * Opens the profile editor with an empty Intent, fully set up.
     */
    private static EditProfileActivity editProfile() {
        return Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
    }

    /** A school found by search is chosen and set on the profile. */
    @Test
    public void schoolChosenBySearch() {
        // The app is started first, so locations and categories exist before the editor opens.
        AccountTests.startApp();
        AppTests.signIn("e4-school");
        EditProfileActivity profile = editProfile();
        profile.findViewById(R.id.school_layout).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        CircleSelectActivity select = Robolectric.buildActivity(CircleSelectActivity.class, open).setup().get();
        ((EditText) select.findViewById(R.id.search_filter_keyword)).setText("复旦");
        ListView list = ((PullToRefreshListView) select.findViewById(R.id.myCircle_listView)).getRefreshableView();
        AppTests.waitFor(() -> list.getAdapter().getCount() > 3);
        // Tapping a result finishes the picker with the choice as its result.
        list.performItemClick(null, 2, 2);
        assertTrue(select.isFinishing());
        // The result is passed back by hand, and the editor then saves the circle on the server.
        shadowOf(profile).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        int fudan = circleNamed("复旦大学").circleId;
        AppTests.waitFor(() -> user("e4-school").circles.contains(fudan));
        assertEquals("复旦大学", ((TextView) profile.findViewById(R.id.school_tv)).getText().toString());
    }

    /** A company made quickly from the search text becomes the chosen circle. */
    @Test
    public void quickCircleByName() {
        AccountTests.startApp();
        AppTests.signIn("e5-quick");
        EditProfileActivity profile = editProfile();
        profile.findViewById(R.id.company_layout).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        CircleSelectActivity select = Robolectric.buildActivity(CircleSelectActivity.class, open).setup().get();
        ((EditText) select.findViewById(R.id.search_filter_keyword)).setText("快建公司");
        // The right action-bar button makes a circle from the typed text; its type follows the row
        // the picker was opened from, company here, as asserted below.
        select.findViewById(R.id.ab_right_container).performClick();
        AppTests.waitFor(select::isFinishing);
        ApiStore.Circle made = circleNamed("快建公司");
        assertEquals("company", made.type);
        shadowOf(profile).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppTests.waitFor(() -> user("e5-quick").circles.contains(made.circleId));
        assertEquals("快建公司", ((TextView) profile.findViewById(R.id.company_tv)).getText().toString());
    }

    /** The full form with a city from the picker and no map point: the address is geocoded; the new
     * circle becomes the chosen one. */
    @Test
    public void fullCircleGeocoded() {
        AccountTests.startApp();
        AppTests.signIn("e5-full");
        EditProfileActivity profile = editProfile();
        profile.findViewById(R.id.neighbour_layout).performClick();
        Intent openSelect = shadowOf(profile).getNextStartedActivity();
        CircleSelectActivity select = Robolectric.buildActivity(CircleSelectActivity.class, openSelect).setup().get();
        ListView list = ((PullToRefreshListView) select.findViewById(R.id.myCircle_listView)).getRefreshableView();
        // Position 1 of the neighbour list opens the creation form instead of choosing a circle.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(select).getNextStartedActivity();
        CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class, open).setup().get();
        create.findViewById(R.id.city_tv).performClick();
        // from 上海 (one city) to 广东省 (two), then its second city
        AccountTests.turn(R.id.provincePicker);
        AccountTests.turn(R.id.cityPicker);
        // Finish writes the picked province and city into the field; startsWith allows extra text
        // after them.
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        String city = ((EditText) create.findViewById(R.id.city_tv)).getText().toString();
        assertTrue(city, city.startsWith("广东省 深圳市"));
        ((EditText) create.findViewById(R.id.name_tv)).setText("新家园");
        ((EditText) create.findViewById(R.id.address)).setText("南山区花园路8号");
        // With no map point, saving geocodes the address, and the latitude checked below comes
        // from that lookup.
        create.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(create::isFinishing);
        ApiStore.Circle made = circleNamed("新家园");
        assertEquals("neighbor", made.type);
        assertEquals("南山区花园路8号", made.address);
        assertEquals(11, made.locationId);
        assertEquals(22.54, made.lat, 0.05);
        // Two hops: the form's result goes to the picker, which then finishes, and the picker's
        // result goes on to the editor.
        shadowOf(select).receiveResult(open, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(profile).receiveResult(openSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppTests.waitFor(() -> user("e5-full").circles.contains(made.circleId));
        assertEquals("新家园", ((TextView) profile.findViewById(R.id.neighbour_tv)).getText().toString());
    }

    /** A point tapped on the map is kept as the circle's place; nothing is geocoded. */
    @Test
    public void fullCircleWithMapPoint() {
        AccountTests.startApp();
        AppTests.signIn("e5-map");
        // Opening the form directly with KEY_TYPE set to COMPANY skips the picker.
        Intent intent = new Intent().putExtra(CircleSelectActivity.KEY_TYPE, CircleSelectActivity.COMPANY);
        CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class, intent).setup().get();
        // A frame lays out the form, so the map view has a size before it is tapped.
        AppTests.frame();
        create.findViewById(R.id.city_tv).performClick();
        // Finishing the dialog untouched keeps its default city, which the map is centred on.
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        ((EditText) create.findViewById(R.id.name_tv)).setText("地图公司");
        ((EditText) create.findViewById(R.id.address)).setText("浦东新区地图路9号");
        create.findViewById(R.id.open_map).performClick();
        // A second of main-looper time lets the map open and load before it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // centred on the picked city (上海市 31.2304, 121.4737) at zoom 15: 233 px right is 0.01 degree east
        View map = create.findViewById(R.id.map);
        // At zoom 15 a 256-pixel world is 256 × 2^15 = 8,388,608 px wide, so 0.01 degree is
        // 8,388,608 / 36,000 ≈ 233 px; the tap sits that far right of centre on the centre row.
        float x = map.getWidth() / 2f + 233, y = map.getHeight() / 2f;
        // A down at 0 ms and an up at 10 ms on the same point read as a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        create.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(create::isFinishing);
        ApiStore.Circle made = circleNamed("地图公司");
        // Latitude stays at the centre's value and longitude rises by 0.01, each within 0.0005.
        assertEquals(31.2304, made.lat, 0.0005);
        assertEquals(121.4837, made.longitude, 0.0005);
    }

    /** An empty name gives the code's message and sends nothing. */
    @Test
    public void emptyCircleNameRefused() {
        AccountTests.startApp();
        AppTests.signIn("e5-empty");
        // Nothing is typed, so the form is saved with an empty name.
        CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
        create.findViewById(R.id.actionbar_right).performClick();
        AppTests.waitFor(() -> "圈子名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open, so the name can still be entered.
        assertTrue(!create.isFinishing());
    }
}
