/*
 * Tests PluginInstaller's fetch of plugin info from two addresses against a local MockWebServer.
 * The address passed in always gets a 404 here; the second address is built from the
 * backup_url_prefix remote-config value and answers with the JSON in info. One test checks the
 * parsed ApkInfo and that loadPluginInfo then gives it back from the cache. The other checks that
 * when both addresses fail, the detail screen asks them again exactly once. The server's request
 * count is how the tests see each attempt.
 */
package com.quaredex.sup.pluginstore;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.activity.PluginDetailActivity;
import com.quaredex.sup.model.ApkInfo;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {
    private final MockWebServer server = new MockWebServer();
    private volatile String info;   // what the second address serves; the first always fails

    @Before
    public void setUp() throws Exception {
        MMKV.defaultMMKV().clearAll();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Only paths starting with the backup prefix plus the package "pk" can answer, and
                // only while info is set; everything else, "/first" included, gets a 404.
                return r.getPath().startsWith("/b/pk") && info != null ? new MockResponse().setBody(info) : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        RemoteConfigManager.getInstance();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("backup_url_prefix", server.url("/b/").toString()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // advances the main looper's clock until done, giving other threads time to answer
    private static void advanceUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Steps the clock 100 ms at a time, up to ms, with a 10 ms real sleep so network threads
        // can answer; e.g. 15000 allows at most 150 steps.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
            TestSupport.idle();
        }
    }

    @Test
    public void infoFromTheAddressThatAnswersIsParsedAndCached() throws Exception {
        info = "{\"ne\":\"Demo\",\"ul\":\"u\",\"m5\":\"m\",\"se\":9,\"ue\":\"soon\"}";
        MutableLiveData<ApkInfo> live = new MutableLiveData<>();
        // the first address fails; the second (the configured prefix) answers
        TestSupport.onMain(() -> PluginInstaller.downloadPlugin(live, server.url("/first").toString(), "pk", false, true));
        TestSupport.await(() -> live.getValue() != null);
        ApkInfo got = live.getValue();
        // Joining the five fields lets one assertion check name, url, md5, size and updateUrl
        // together.
        assertEquals("Demo u m 9 soon", got.name + " " + got.url + " " + got.md5 + " " + got.size + " " + got.updateUrl);

        MutableLiveData<ApkInfo> cached = new MutableLiveData<>();
        TestSupport.onMain(() -> PluginInstaller.loadPluginInfo(cached, "pk"));
        assertEquals("Demo", cached.getValue().name);
    }

    @Test
    public void bothAddressesFailingRetriesOnceOnTheDetailScreen() throws Exception {
        // The detail screen must exist before the download starts, because the retry tested below
        // happens there.
        TestSupport.onMain(() -> Robolectric.buildActivity(PluginDetailActivity.class,
                new Intent(MainApp.getInstance(), PluginDetailActivity.class).putExtra("package", "x")).setup());
        MutableLiveData<ApkInfo> live = new MutableLiveData<>();
        TestSupport.onMain(() -> PluginInstaller.downloadPlugin(live, server.url("/first").toString(), "pk", true, true));
        // info is null in this test, so both the first address and the backup answer 404: two
        // requests.
        TestSupport.await(() -> server.getRequestCount() == 2);
        // the download's countdown dismisses the error tip; two seconds later both addresses are asked again, once
        advanceUntil(() -> server.getRequestCount() == 4, 15000);
        assertEquals(4, server.getRequestCount());
        // Another 8 s of clock with no stop condition shows that no second retry follows.
        advanceUntil(() -> false, 8000);
        assertEquals(4, server.getRequestCount());
    }
}
