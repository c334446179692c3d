/*
 * Checks QuotaManager's per-type counts: the first-run count, a consume, an add clamped at
 * PlayLimits.maxQuota(), and the reset window that follows the server clock. Each test empties the
 * default MMKV store and reloads the shared singleton from it. serverTime then sets the server
 * clock by reflection, so the tests can hit the window's edges to the millisecond.
 */
package com.quaredex.sup.plugin.banner;

import com.quaredex.sup.TestSupport;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.plugin.limits.PlayLimits;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuotaManagerTest {
    private final QuotaManager quota = QuotaManager.getInstance();
    private final int type = QuotaManager.TASK_TYPE_3;
    private int initial;

    @Before
    public void setUp() throws Exception {
        TestSupport.await(() -> NetworkTime.getInstance().getServerTime() > 0);
        MMKV.defaultMMKV().clearAll();
        // Reloads the singleton from the emptied store so counts from an earlier test in the same
        // process don't carry over.
        quota.loadCounts(true);
        initial = PlayLimits.initialQuota();
    }

    // the server clock, as a sync would set it
    private static void serverTime(long time) throws Exception {
        Field field = NetworkTime.class.getDeclaredField("serverTime");
        field.setAccessible(true);
        field.setLong(NetworkTime.getInstance(), time);
    }

    @Test
    public void firstRunCountsConsumeAndCappedAdd() {
        assertEquals(initial, quota.getCount(type));
        quota.consume(type);
        assertEquals(initial - 1, quota.refreshCount(type));
        // 100000 is far above the cap, so the refreshed count is maxQuota(), not initial - 1 +
        // 100000.
        quota.addCount(type, 100000);
        assertEquals(PlayLimits.maxQuota(), quota.refreshCount(type));
    }

    @Test
    public void countsResetAfterTheIntervalAndWhenTheClockRunsBack() throws Exception {
        // The interval in milliseconds, e.g. a 60-minute setting gives 60 × 60000 = 3,600,000.
        long interval = PlayLimits.resetIntervalMinutes() * 60000L, now = System.currentTimeMillis();
        quota.consume(type);
        serverTime(now);
        assertEquals(interval, quota.getNextResetDelay());
        assertEquals(initial - 1, quota.getCount(type));
        // Moving the clock back 1 s opens a new window at that time, so the delay is a full
        // interval again and the consume is forgotten.
        serverTime(now - 1000);
        assertEquals(interval, quota.getNextResetDelay());
        assertEquals(initial, quota.getCount(type));

        quota.consume(type);
        assertEquals(interval, quota.getNextResetDelay());
        // One millisecond before now - 1000 + interval the window is still open and the consume
        // still counts; at exactly that time the count resets.
        serverTime(now - 1000 + interval - 1);
        assertEquals(1, quota.getNextResetDelay());
        assertEquals(initial - 1, quota.getCount(type));
        serverTime(now - 1000 + interval);
        assertEquals(interval, quota.getNextResetDelay());
        assertEquals(initial, quota.getCount(type));
    }
}
