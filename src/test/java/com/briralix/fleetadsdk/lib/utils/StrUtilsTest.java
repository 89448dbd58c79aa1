/*
 * Checks StrUtils, TimeAgo and NumUtils: URL templates, server date strings in both directions,
 * countdown text, hex output, relative-time wording, rounding, percentages and bit masks. Dates
 * are built in the device's zone, so the server-date checks hold whatever zone the test runs in.
 */
package com.briralix.fleetadsdk.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StrUtilsTest {

    /**
     * Builds a Date from local wall time, with a month counted from 1. clear() zeroes the
     * milliseconds, so the result can equal a parsed Date, and month - 1 matches Calendar's
     * zero-based months.
     */
    private static Date local(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    @Test public void formatsUrlsAndServerDates() {
        // Placeholders are filled by position, so {itemId} takes 5 and {commentId} takes 7.
        assertEquals("/items/5/comments/7", StrUtils.urlFormat("/items/{itemId}/comments/{commentId}", 5, 7));
        assertTrue(StrUtils.isEmpty(null));
        // A string of only whitespace does not count as empty.
        assertFalse(StrUtils.isEmpty(" "));

        // Server dates: the zone token is dropped and the time read in the device zone.
        Date noon = local(2013, 12, 6, 12, 0);
        assertEquals(noon, StrUtils.UTCDateStringFormat("Fri Dec 06 12:00:00 2013"));
        assertEquals(noon, StrUtils.UTCDateStringFormat("Fri Dec 06 +0800 12:00:00 2013"));
        // A date with no time fields gives null rather than an exception.
        assertNull(StrUtils.UTCDateStringFormat("2013-12-06"));
        // The zone token is the device's own offset, which varies between machines, so only its
        // shape is checked.
        assertTrue(StrUtils.getUTCString(noon).matches("Fri Dec 06 [+-]\\d{4} 12:00:00 2013"));

        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one day, one hour, one minute
        // and one second.
        assertEquals("1天 1小时 1分 1秒", StrUtils.formatCountDownString(90061000L));
        // 10 and 27 become 0A and 1B: two uppercase digits per byte, joined by the empty
        // separator.
        assertEquals("0A1B", StrUtils.bytes2HexString(new byte[]{10, 27}, ""));
    }

    @Test public void timeAgoReadsInChinese() {
        // Each case sits well inside its range, so the milliseconds that pass between taking now
        // and calling timeAgo cannot push it into the next one.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeAgo.timeAgo(new Date(now - 10_000)));
        assertEquals("3分钟前", TimeAgo.timeAgo(new Date(now - 3 * 60_000)));
        assertEquals("2小时前", TimeAgo.timeAgo(new Date(now - 2 * 3600_000)));
        // 30 hours is past one day but short of two, so it reads as 1天前.
        assertEquals("1天前", TimeAgo.timeAgo(new Date(now - 30 * 3600_000L)));
        assertEquals("3天前", TimeAgo.timeAgo(new Date(now - 3 * 86400_000L)));
        assertEquals("2月前", TimeAgo.timeAgo(new Date(now - 60 * 86400_000L)));
        assertEquals("2年前", TimeAgo.timeAgo(new Date(now - 800 * 86400_000L)));
    }

    @Test public void numbersRoundAndMaskBits() {
        assertEquals(3.14, NumUtils.roundDouble(3.14159, 2), 1e-9);
        // 2.5 rounds up to 3.0.
        assertEquals(3.0, NumUtils.roundDouble(2.5, 0), 1e-9);
        // 50 from a range of 0 to 200 is 50 / 200 = 25 percent.
        assertEquals(25, NumUtils.calcPercentage(50, 0, 200));
        // A value above the top of the range is capped at 100.
        assertEquals(100, NumUtils.calcPercentage(300, 0, 200));
        // Bit 3 is the value 8, so 1 | 8 = 9.
        assertEquals(9, NumUtils.setBit(1, 3));
        assertTrue(NumUtils.isBitSet(9, 3));
        // Clearing bit 3 of 9 leaves 1.
        assertEquals(1, NumUtils.resetBit(9, 3));
    }
}
