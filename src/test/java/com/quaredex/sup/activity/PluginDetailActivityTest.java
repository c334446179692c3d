/*
 * Drives the plugin detail screen against a local MockWebServer whose answers come from a
 * path-prefix route table. It covers showing the server info, downloading an APK that must match
 * the MD5 from the info, falling back to the backup download address from remote config, and
 * switching to another plugin from the screen's list. Each test fills routes before opening the
 * screen; the dispatcher counts hits per path so a test can check how often an address was
 * fetched. MMKV is cleared and the backup addresses are reset for every test.
 */
package com.quaredex.sup.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.model.LoadState;
import com.quaredex.sup.plugin.apps.PackageHelper;
import com.quaredex.sup.plugin.config.PluginConfig;
import com.quaredex.sup.viewmodel.DownloadViewModel;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginDetailActivityTest {
    /**
     * One server per test instance; tearDown shuts it down after the screen is destroyed.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Path prefix to response body; a ConcurrentHashMap because the dispatcher reads it on the
     * server's threads while the test writes it.
     */
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    /**
     * Per-path request counts, updated from the server's threads.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private ActivityController<PluginDetailActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Clears state stored by earlier tests so each test starts without saved download or
        // plugin data.
        MMKV.defaultMMKV().clearAll();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Counts every request, including those answered with 404.
                hits.merge(r.getPath(), 1, Integer::sum);
                // Picks the first route whose key is a prefix of the path; map order is not fixed,
                // so keys used together must not be prefixes of each other, as with "/info",
                // "/apk", "/d/" and "/b/p.b".
                String body = routes.entrySet().stream().filter(e -> r.getPath().startsWith(e.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElse(null);
                // Unrouted paths get 404, which is how a test makes an address fail.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Port 0 lets the system choose a free port; url() reads it back, so addresses are only
        // valid after this start.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Makes sure the manager exists before the backup addresses are put into the remote-config
        // defaults.
        RemoteConfigManager.getInstance();
        // The second test reads plugin info from "/b/" plus the package name, and the first test
        // uses "/d/" as the second download address.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("backup_url_prefix", url("/b/"), "backup_download_url", url("/d/")));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is only built when open() ran, so screen may still be null here.
        if (screen != null) TestSupport.onMain(() -> screen.pause().stop().destroy());
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * The ContextWrapper keeps the intent that PluginDetailActivity.start builds instead of
     * launching it, so Robolectric can build the activity from exactly that intent.
     */
    private void open(String pkg, String infoUrl) {
        Intent[] intent = new Intent[1];
        PluginDetailActivity.start(new ContextWrapper(MainApp.getInstance()) {
            @Override
            public void startActivity(Intent i) {
                intent[0] = i;
            }
        }, pkg, infoUrl, LoadSource.FROM_SERVER);
        TestSupport.onMain(() -> screen = Robolectric.buildActivity(PluginDetailActivity.class, intent[0]).setup());
        // Moving the fake clock 100 ms and idling runs the screen's delayed start-up posts before
        // the test reads it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        TestSupport.idle();
    }

    private String info() {
        return ((TextView) screen.get().findViewById(R.id.detail_info)).getText().toString();
    }

    // taps Download and waits for the state the download ends in
    private LoadState download(int end) throws Exception {
        // ViewModelProvider on the activity returns the same stored DownloadViewModel the screen
        // uses, so its LiveData shows the download the click starts.
        DownloadViewModel vm = new ViewModelProvider(screen.get()).get(DownloadViewModel.class);
        TestSupport.onMain(() -> screen.get().findViewById(R.id.detail_download).performClick());
        TestSupport.await(() -> vm.getPluginLiveData().getValue().status == end);
        return vm.getPluginLiveData().getValue();
    }

    @Test
    public void showsServerInfoAndDownloadsCheckedApkFromEitherAddress() throws Exception {
        // Lower-case hex MD5 of "good", zero-padded to 32 digits by %032x, so only a body of
        // "good" passes the check.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("good".getBytes())));
        routes.put("/info", "{\"ne\":\"Demo\",\"ul\":\"" + url("/apk") + "\",\"m5\":\"" + md5 + "\",\"se\":7,\"ue\":\"soon\"}");
        open("com.t.p", url("/info"));
        TestSupport.await(() -> info().startsWith("Demo"));
        // The info text is built from the JSON as the "ne" value, the "se" value with " bytes",
        // and "Updated " plus the "ue" value, one per line.
        assertEquals("Demo\n7 bytes\nUpdated soon", info());
        assertTrue(screen.get().findViewById(R.id.detail_download).isEnabled());

        // first address fails, second serves a file whose MD5 does not match: an error state
        routes.put("/d/", "bad");
        // "/apk" has no route yet and gets 404, and "/d/" serves "bad" whose MD5 differs, so the
        // download ends in status -1.
        assertEquals(-1, (int) download(-1).status);
        // first address serves a bad file, the second the good one: the download completes
        routes.put("/apk", "bad");
        routes.put("/d/", "good");
        // Status 2 with progress 100 is the finished state the fallback address reaches.
        LoadState done = download(2);
        assertEquals(2, (int) done.status);
        assertEquals(100, (int) done.progress);
    }

    @Test
    public void pickingAnotherPluginInTheListShowsIt() throws Exception {
        // The screen's plugin list comes from PackageHelper.packages, so position 1 is "p.b".
        PackageHelper.packages = new String[]{"p.a", "p.b"};
        // Only p.b has info, served under the backup prefix; "/none" for p.a answers 404.
        routes.put("/b/p.b", "{\"ne\":\"Bee\",\"se\":1}");
        open("p.a", url("/none"));
        RecyclerView list = screen.get().findViewById(R.id.plugin_list);
        TestSupport.onMain(() -> list.findViewHolderForAdapterPosition(1).itemView.performClick());
        // The click changes PluginConfig's current package before the info for p.b arrives.
        assertEquals("p.b", PluginConfig.getInstance().currentPackage);
        TestSupport.await(() -> info().startsWith("Bee"));
        assertTrue(info().startsWith("Bee"));
        // the fragment refreshes the screen once: a second fetch would share the download's part file
        assertEquals(1, (int) hits.get("/b/p.b"));
    }
}
