/*
 * Drives the booster flow. While the server time is unknown, the detail screen's booster button
 * shows a warning dialog instead of starting CCSBoosterActivity; once a sync has set the time, it
 * starts it. On the booster screen, the banner's action button raises the current task's count by
 * PlayLimits.allowance(), never past PlayLimits.maxQuota(), and a 30-second countdown syncs the
 * time again. A second test checks that destroying the screen stops that countdown and unregisters
 * it from EventBus. The helpers share the NetworkTime singleton and Robolectric's shadowed system
 * clock.
 */
package com.quaredex.sup.plugin.candycrashsaga.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.WaitDialog;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.activity.PluginDetailActivity;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.plugin.banner.BannerItem;
import com.quaredex.sup.plugin.banner.QuotaManager;
import com.quaredex.sup.plugin.limits.PlayLimits;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    private static long time() {
        return NetworkTime.getInstance().getServerTime();
    }

    // server time not yet known (it has no setter)
    private static void forgetTime() throws Exception {
        Field f = NetworkTime.class.getDeclaredField("serverTime");
        f.setAccessible(true);
        f.setLong(NetworkTime.getInstance(), 0);
    }

    /**
     * Moves the shadowed clock forward and then runs what became due, so delayed main-looper tasks
     * such as countdown ticks fire.
     */
    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        TestSupport.idle();
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity[] a = new Activity[1];
        // setup() takes the activity through create, start and resume; the array carries it out of
        // the lambda run on the main thread.
        TestSupport.onMain(() -> a[0] = Robolectric.buildActivity(type, intent).setup().get());
        advance(100);
        return a[0];
    }

    // taps the banner page's button; returns its task and the task's count before
    private static int[] watchAd(Banner banner) {
        // ViewPager2 keeps its pages in a RecyclerView, its first child, so the shown page's
        // holder can be found by adapter position.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        BannerItem task = (BannerItem) banner.getAdapter().getRealData(banner.getCurrentItem());
        // The count is read before the click so the caller can wait for it to change.
        int[] r = {task.type, QuotaManager.getInstance().getCount(task.type)};
        TestSupport.onMain(() -> pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.findViewById(R.id.actionButton).performClick());
        return r;
    }

    @Test
    public void opensOnceTimeIsKnownAndBannerAdRewardIsCapped() throws Exception {
        MMKV.defaultMMKV().clearAll();
        TestSupport.await(() -> time() > 0);
        // The first sync only proves syncing works; clearing the time again makes the first tap
        // meet an unknown server time.
        forgetTime();
        Activity host = open(PluginDetailActivity.class, new Intent(MainApp.getInstance(), PluginDetailActivity.class).putExtra("package", "x"));
        TestSupport.onMain(() -> host.findViewById(R.id.booster_btn).performClick());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(WaitDialog.TYPE.WARNING.ordinal(), WaitDialog.getType());

        TestSupport.onMain(NetworkTime.getInstance()::fetchFirebaseTime);
        TestSupport.await(() -> time() > 0);
        TestSupport.onMain(() -> host.findViewById(R.id.booster_btn).performClick());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CCSBoosterActivity.class.getName(), started.getComponent().getClassName());
        Activity booster = open(CCSBoosterActivity.class, started);

        // the countdown refreshes every 30 s, syncing the server time again
        do {
            // Clears the time again until a read after a 300 ms pause still shows 0, since a sync
            // already under way can set it again right after the clear.
            forgetTime();
            Thread.sleep(300);
            TestSupport.idle();
        } while (time() > 0);
        // Passing 30 s fires the countdown's refresh, whose sync must make the time nonzero again.
        advance(30_000);
        TestSupport.await(() -> time() > 0);
        assertTrue(time() > 0);

        Banner banner = booster.findViewById(R.id.booster_banner);
        int[] before = watchAd(banner);
        TestSupport.await(() -> QuotaManager.getInstance().getCount(before[0]) != before[1]);
        assertEquals(before[1] + PlayLimits.allowance(), QuotaManager.getInstance().getCount(before[0]));
        // Adds exactly enough to leave the count at maxQuota() - 1, e.g. a max of 100 and a count
        // of 7 adds 92 to reach 99. The next reward must then stop at maxQuota().
        TestSupport.onMain(() -> QuotaManager.getInstance().addCount(before[0], PlayLimits.maxQuota() - 1 - QuotaManager.getInstance().getCount(before[0])));
        advance(100);
        int[] near = watchAd(banner);
        assertEquals(PlayLimits.maxQuota() - 1, near[1]);
        TestSupport.await(() -> QuotaManager.getInstance().getCount(near[0]) != near[1]);
        assertEquals(PlayLimits.maxQuota(), QuotaManager.getInstance().getCount(near[0]));
    }

    @Test
    public void closedScreenStopsItsCountdown() {
        ActivityController<?>[] c = new ActivityController<?>[1];
        TestSupport.onMain(() -> c[0] = Robolectric.buildActivity(CCSBoosterActivity.class).setup());
        Activity booster = (Activity) c[0].get();
        TextView countdown = booster.findViewById(R.id.booster_countdown);
        TestSupport.onMain(() -> c[0].pause().stop().destroy());
        // The marker text is set after destroy. A tick over the next 31 s, which covers more than
        // one 30 s refresh, would overwrite it.
        TestSupport.onMain(() -> countdown.setText("closed"));
        advance(31_000);
        assertEquals("closed", countdown.getText().toString());
        assertFalse(EventBus.getDefault().isRegistered(booster));
    }
}
