/*
 * Checks when launching a plugin shows an ad and when it ends without one, and how UnityAdManager
 * loads, shows and retries ad slots from the remote-config slot list. Callbacks are recorded as
 * text by Log so each case compares one string. Time-based waits use the fake system clock, which
 * advance() moves before running due main-looper tasks.
 */
package com.quaredex.sup.launcher;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.ads.unity.AdSlot;
import com.quaredex.sup.ads.unity.UnityAdManager;
import com.quaredex.sup.model.LoadSource;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdGatingTest {

    // records the callbacks it gets
    static class Log extends Listener.EmptyListener {
        /**
         * StringBuffer is synchronized; callbacks may append while the test thread waits to read
         * it.
         */
        final StringBuffer seen = new StringBuffer();

        @Override
        public void onStop() {
            seen.append("stop ");
        }

        @Override
        public void onToggle(boolean rewarded) {
            seen.append("toggle:").append(rewarded).append(' ');
        }

        @Override
        public void onClose() {
            seen.append("close ");
        }
    }

    @Before
    public void setUp() {
        // Clears saved launcher and ad state from earlier tests.
        MMKV.defaultMMKV().clearAll();
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        TestSupport.idle();
    }

    @Test
    public void firstRunClosesWithoutAdThenReadyAdIsShown() throws Exception {
        PluginLauncher launcher = PluginLauncher.getInstance();
        // Launches below depend on a plugin being ready, which happens in the shared instance's
        // background start.
        TestSupport.await(launcher::isAnyPluginReady);
        Log first = new Log(), second = new Log(), ready = new Log();
        TestSupport.onMain(() -> launcher.launchPlugin("game", null, true, LoadSource.FROM_SERVER, first));
        TestSupport.onMain(() -> launcher.launchPlugin("game", null, true, LoadSource.FROM_SERVER, second));
        // Both launches passing true end with toggle false and close, so they finish without an
        // ad.
        assertEquals("toggle:false close ", first.seen.toString());
        assertEquals("toggle:false close ", second.seen.toString());
        TestSupport.onMain(() -> launcher.launchPlugin("game", null, false, LoadSource.FROM_SERVER, ready));
        TestSupport.await(() -> ready.seen.length() > 0);
        // Passing false with a ready plugin reports toggle true before close.
        assertEquals("toggle:true close ", ready.seen.toString());
    }

    @Test
    public void waitShowsAdOnceReadyElseEndsClosed() {
        // Only "starting" gets start(), so its plugin becomes ready while "never" stays without
        // one.
        PluginLauncher starting = new PluginLauncher(), never = new PluginLauncher();
        Log shown = new Log(), closed = new Log();
        TestSupport.onMain(() -> {
            starting.start();
            starting.launchPlugin("soon", null, false, LoadSource.FROM_SERVER, shown);
            never.launchPlugin("late", null, false, LoadSource.FROM_SERVER, closed);
        });
        // Waiting launches show a toast reading "10", and nothing is reported yet.
        assertEquals("10", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown.seen.toString());
        advance(1000);
        // After 1000 ms the started launcher's plugin is ready and its launch completes with
        // toggle true.
        assertEquals("toggle:true close ", shown.seen.toString());
        assertEquals("", closed.seen.toString());
        advance(9000);
        // After 10000 ms in total the other launch gives up and ends with toggle false and close.
        assertEquals("toggle:false close ", closed.seen.toString());
    }

    @Test
    public void configuredSlotsLoadShowAndRetryAfterPause() throws Exception {
        RemoteConfigManager.getInstance();
        // The slot list is a remote-config value, set here under the key "" as a JSON array with
        // one slot.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("", "[\"slotA\"]"));
        UnityAdManager ads = new UnityAdManager(MainApp.getInstance());
        Log log = new Log();
        ads.listeners.add(log);
        assertFalse(ads.isAvailable("slotA"));
        TestSupport.onMain(ads::start);
        TestSupport.await(() -> ads.isAvailable("slotA"));
        // Starting the manager reports onStop once before any ad is shown.
        assertEquals("stop ", log.seen.toString());
        boolean[] during = new boolean[2];
        TestSupport.onMain(() -> {
            ads.loadAd("slotA", null);
            during[0] = ads.isAvailable("slotA");
            during[1] = ads.isAvailable("other");
        });
        // While slotA is being shown it is not available, but other slot names still are.
        assertFalse(during[0]);
        assertTrue(during[1]);
        assertEquals("stop toggle:true close ", log.seen.toString());
        // After the show, reported as toggle true then close, slotA is available again.
        assertTrue(ads.isAvailable("slotA"));

        AdSlot spent = new AdSlot("spent");
        // A slot whose retry count is at the maximum waits before it is loaded again.
        spent.retryCount = spent.maxRetries;
        TestSupport.onMain(() -> ads.loadAd(spent));
        advance(29_000);
        assertFalse(spent.loaded);
        advance(1000);
        // The load comes between 29000 ms and 30000 ms later, and the retry count goes back to 0.
        assertTrue(spent.loaded);
        assertEquals(0, spent.retryCount);
    }
}
