/*
 * Checks how AdManager fills a Banner from the ad list at a local MockWebServer, keeping only ads
 * whose depend_pkg is installed and which have an image, and how it opens an ad's redirect
 * address. The refresh interval from remote config decides whether a cached list is used or
 * fetched again. MMKV is cleared per test, so each test starts without a cached list; "q" is
 * installed and "z" is not.
 */
package com.quaredex.sup.myads;

import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.activity.MainActivity;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    // q is installed, z is not; C has no image
    private static final String ADS = "{\"ADS\":[{\"title\":\"A\",\"depend_pkg\":\"q\",\"img_url\":\"file:///a.png\",\"redirect_url\":\"http://127.0.0.1/a\"},"
            + "{\"title\":\"B\",\"depend_pkg\":\"z\",\"img_url\":\"file:///b.png\"},{\"title\":\"C\",\"depend_pkg\":\"q\",\"img_url\":\"\"}]}";
    private final MockWebServer server = new MockWebServer();
    private Banner banner;

    @Before
    public void setUp() throws Exception {
        // Bound to loopback on a free port and handed to the app as its ad server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        TestSupport.useAdServer(server);
        MMKV.defaultMMKV().clearAll();
        TestSupport.install("q", "Q");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // the hidden refresh interval (minutes) and the ad list path are one remote-config value here
    private void bind(String interval) {
        // The remote-config defaults are replaced before each bind, so the value applies to that
        // binding.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("", interval));
        TestSupport.onMain(() -> {
            // The banner is built and bound on the main thread because binding touches its views.
            banner = new Banner(MainApp.getInstance());
            AdManager.getInstance().bindBanner(banner);
        });
    }

    @Test
    public void mainScreenShowsAdsWhoseDependIsInstalledAndOpensThem() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the full list, however often the main screen asks.
                return new MockResponse().setBody(ADS);
            }
        });
        TestSupport.onMain(() -> banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_banner));
        TestSupport.await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Only A remains: B's package "z" is not installed and C has an empty image address.
        assertEquals(1, banner.getRealCount());
        assertEquals("A", ((MyAdModel) banner.getAdapter().getRealData(0)).title);
        TestSupport.onMain(() -> AdManager.getInstance().openAd(0));
        Intent intent = shadowOf(MainApp.getInstance()).getNextStartedActivity();
        // Opening ad 0 starts an activity whose data is A's redirect_url.
        assertEquals("http://127.0.0.1/a", intent.getDataString());
    }

    @Test
    public void freshCacheIsShownAtOnceAndNotFetchedAgain() throws Exception {
        server.enqueue(new MockResponse().setBody(ADS));
        // With a very large interval the list fetched here stays fresh.
        bind("100000000");
        TestSupport.await(() -> banner.getVisibility() == View.VISIBLE);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // Only one request reaches the server; the fresh cache is not fetched again within a
        // second.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        // a new screen shows the cached list before the server answers (here: fails)
        server.enqueue(new MockResponse().setResponseCode(500));
        bind("100000000");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The 500 answer does not hide the banner; the cached single ad is still shown.
        assertEquals(1, banner.getRealCount());
    }

    @Test
    public void failedRequestWithoutCacheFetchesAgainAndHidesBanner() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        // With interval 0 and no cache, the failed request is made again, so both queued 500
        // answers are used.
        bind("0");
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        TestSupport.idle();
        // With no list to show the banner is hidden.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
