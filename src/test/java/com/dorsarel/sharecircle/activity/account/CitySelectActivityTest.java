package com.dorsarel.sharecircle.activity.account;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarel.sharecircle.R;
import com.dorsarel.sharecircle.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {

    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    /** The top level with "全部", each group under its index letter; a tap returns that location. */
    @Test
    public void listsByLetterAndReturnsChoice() {
        AccountTests.startApp();
        CitySelectActivity a = Robolectric.buildActivity(CitySelectActivity.class,
                new Intent().putExtra(CitySelectActivity.KEY_LOCATION, true)).setup().get();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("#", row(list, 0));
        assertEquals("全部", row(list, 1));
        assertEquals("B", row(list, 2));
        assertEquals("北京", row(list, 3));
        assertEquals("S", row(list, 6));
        assertEquals("上海", row(list, 7));
        list.performItemClick(null, 7, 7);
        assertTrue(a.isFinishing());
        Location chosen = (Location) shadowOf(a).getResultIntent().getSerializableExtra(CitySelectActivity.KEY_LOCATION);
        assertEquals(2, chosen.locationId);
    }
}
