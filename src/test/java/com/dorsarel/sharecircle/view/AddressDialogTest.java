package com.dorsarel.sharecircle.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AddressDialogTest {

    /** Turns a wheel by whole items (negative = up, to later items). */
    private static void turn(View wheel, int items) {
        float item = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 200 + items * item, 0));
    }

    /** The first wheel lists the top level, the second follows it; the choice stays after confirm. */
    @Test
    public void wheelsListAndKeepTheChoice() {
        Activity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTests.waitFor(() -> !DBCache.getInstance().getLocations(0).isEmpty());
        AddressDialog dialog = new AddressDialog(start);
        dialog.show();
        assertEquals("北京", dialog.mLocationLevel1.get(0).name);
        assertEquals("北京市", dialog.mLocationLevel2.get(0).name);
        turn(dialog.findViewById(R.id.hour), -2);
        assertEquals(2, dialog.selectedLevel1);
        assertEquals("广州市", dialog.mLocationLevel2.get(0).name);
        turn(dialog.findViewById(R.id.mins), -1);
        dialog.findViewById(R.id.picker_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("深圳市", dialog.mLocationLevel2.get(dialog.selectedLevel2).name);
    }
}
