/*
 * Checks DTDateTime and DTUtils against fixed dates, so each expected string or number can be
 * worked out by hand. The first test builds one date just before the end of February in a leap
 * year. From it, the test checks parsing, formatting, day and hour offsets, minute differences,
 * comparisons and DTTimeSpan. The second test checks the zone shifts, the leap-year rule and the
 * string parsers in DTUtils.
 */
package com.briralix.fleetadsdk.lib.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class DTDateTimeTest {

    @Test public void parsesFormatsOffsetsAndCompares() {
        DTDateTime d = new DTDateTime("2012-02-28 23:30:05");
        // The string is read as UTC, since its millis must equal the same wall time placed at
        // ZoneOffset.UTC.
        assertEquals(LocalDateTime.of(2012, 2, 28, 23, 30, 5).toInstant(ZoneOffset.UTC).toEpochMilli(), d.getTime());
        assertEquals("2012-02-28 23:30:05", d.toString("yyyy-MM-dd HH:mm:ss"));
        // "ap" gives the AM/PM marker, so 23:30 is written as 11:30 PM.
        assertEquals("28 Feb 2012 11:30 PM", d.toString("d MMM yyyy h:mm ap"));
        assertEquals("2012-02-28 23:30:05", new DTDateTime(d.getTime()).toString());
        assertTrue(new DTDateTime("").isEmpty());

        // 2012 is a leap year: the next day is Feb 29, two days on is Mar 1.
        assertEquals("2012-02-29 23:30:05", d.getNextDay().toString());
        assertEquals("2012-03-01 23:30:05", d.getDateOffsetByDays(2).toString());
        // The default format writes the hour without a leading zero, so one hour past 23:30 reads
        // "0:30:05" on the next day.
        assertEquals("2012-02-29 0:30:05", d.getDateOffsetByHours(1).toString());
        assertEquals("2012-02-27 23:30:05", d.getPreviousDay().toString());

        DTDateTime earlier = d.getDateOffsetByMinutes(-90);
        // The difference is counted from the argument to this date, so the later date minus the
        // earlier one gives a positive 90.
        assertEquals(90, d.getDiffInMinutes(earlier));
        assertTrue(d.isGreater(earlier));
        assertTrue(earlier.isLess(d));
        assertTrue(d.isSameDate(earlier));
        // isGreaterDate compares only the calendar day, and 90 minutes back from 23:30 is still
        // Feb 28.
        assertFalse(d.isGreaterDate(earlier));
        assertTrue(d.getNextDay().isGreaterDate(d));
        // 90 minutes is 5400 seconds.
        assertEquals(5400, new DTTimeSpan(d, earlier).getTotalSeconds());
    }

    @Test public void utilsShiftZonesAndParse() {
        DTDateTime gmt = new DTDateTime(2013, 12, 6, 20, 15, 0);
        // An offset of 8 * 60 = 480 minutes moves 20:15 on Dec 6 to 04:15 on Dec 7.
        DTDateTime local = DTUtils.toLocal(gmt, 8 * 60);
        assertEquals("2013-12-07 4:15:00", local.toString());
        assertTrue(DTUtils.fromLocal(local, 8 * 60).isEq(gmt));
        // With 1500 minutes the expected result keeps the time of day at 20:15 and moves only the
        // date, to the next day.
        assertEquals("2013-12-07 20:15:00", DTUtils.toLocalDate(gmt, 1500).toString());

        assertTrue(DTUtils.isLeapYear(2000));
        assertFalse(DTUtils.isLeapYear(1900));
        // The compact form uses 'T' between the date and the time.
        assertEquals("2013-12-06 12:30:00", DTUtils.fromDTCompactString("2013-12-06T12:30:00").toString());
        // A time given without seconds is read with seconds at zero; the second argument here is
        // null.
        assertEquals("2013-12-06 12:30:00", DTUtils.toDateTime("2013-12-06 12:30", null).toString());
        // The span runs from 22:00 on Feb 28 to 02:00 on Feb 29, four hours across midnight, and
        // the expected 120 minutes is half of it.
        assertEquals(120, DTUtils.extractDailyMinutes(new DTDateTime(2012, 2, 28, 22, 0, 0),
                new DTDateTime(2012, 2, 29, 2, 0, 0), new DTDateTime(2012, 2, 29, 0, 0, 0)));
    }
}
