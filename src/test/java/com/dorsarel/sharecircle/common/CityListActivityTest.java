package com.dorsarel.sharecircle.common;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.AppTests;
import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.activity.account.CitySelectActivity;
import com.dorsarel.sharecircle.activity.login.SplashActivity;
import com.dorsarel.sharecircle.databse.DBCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_list_item_name))
                .getText().toString();
    }

    /** The cities of a province under their index letters; a tap returns the city. */
    @Test
    public void listsByLetterAndReturnsChoice() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTests.waitFor(() -> !DBCache.getInstance().getLocations(0).isEmpty());
        CityListActivity a = Robolectric.buildActivity(CityListActivity.class,
                new Intent().putExtra(CitySelectActivity.KEY_PARENTID, 3)).setup().get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("G", row(list, 0));
        assertEquals("广州市", row(list, 1));
        assertEquals("S", row(list, 2));
        assertEquals("深圳市", row(list, 3));
        list.performItemClick(null, 3, 3);
        assertTrue(a.isFinishing());
        assertEquals(11, shadowOf(a).getResultIntent().getIntExtra("id", -1));
    }
}
