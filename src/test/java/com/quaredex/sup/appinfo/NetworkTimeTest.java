/*
 * Checks NetworkTime's server clock, its one-day window test and its date parsing, which gives 0
 * for text it cannot read.
 */
package com.quaredex.sup.appinfo;

import com.quaredex.sup.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    private final NetworkTime time = NetworkTime.getInstance();

    @Test
    public void syncSetsServerTimeNearThisClock() throws Exception {
        // the app's start syncs; its two time addresses are hidden, so the database time answers
        TestSupport.await(() -> time.getServerTime() > 0);
        assertTrue(time.getServerTime() <= System.currentTimeMillis());
        assertTrue(time.isWithinOneDay(System.currentTimeMillis(), time.getServerTime()));
    }

    @Test
    public void oneDayBoundsAndUnparsableDates() {
        // 86,400,000 ms in one day.
        long day = 24L * 60 * 60 * 1000;
        // A gap of one day less 1 ms is inside the window.
        assertTrue(time.isWithinOneDay(5000, 5000 + day - 1));
        // A gap of exactly one day is outside, here with the later time passed first.
        assertFalse(time.isWithinOneDay(5000 + day, 5000));
        assertEquals(0, time.parseTimeInZone("not a date"));
        assertEquals(0, time.parseTimeLocal("not a date"));
    }
}
