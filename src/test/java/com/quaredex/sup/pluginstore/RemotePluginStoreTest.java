/*
 * Tests the remote plugin list behind PluginListViewModel.getRemoteList against a local
 * MockWebServer, whose URL is set as plugin_list_url in remote config. Each open() builds a new
 * view model, which shows the cached list at once and replaces it when the delayed response
 * arrives. A failed or listless response leaves the last good list in place. The cache lives in
 * MMKV across opens, which is what every open after the first relies on.
 */
package com.quaredex.sup.pluginstore;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.model.AppInfo;
import com.quaredex.sup.viewmodel.PluginListViewModel;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RemotePluginStoreTest {
    private final MockWebServer server = new MockWebServer();
    private MutableLiveData<ArrayList<AppInfo>> live;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String list(String pkg) {
        // One entry whose ne becomes the name ("N") and whose pe becomes the package name.
        return "{\"gds\":[{\"id\":\"1\",\"ne\":\"N\",\"pe\":\"" + pkg + "\"}]}";
    }

    private String first() {
        // null while nothing is shown, so waits compare with equals on the literal.
        return live.getValue() == null || live.getValue().isEmpty() ? null : live.getValue().get(0).packageName;
    }

    // a new list screen: the cached list at once, then the requested one
    private void open() {
        TestSupport.onMain(() -> live = new PluginListViewModel(MainApp.getInstance()).getRemoteList());
    }

    @Test
    public void cachedListThenRequestedListAndBadAnswersKeepTheCache() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("plugin_list_url", server.url("/list").toString()));
        MMKV.defaultMMKV().clearAll();
        // The 1 s body delay makes sure the next check sees the list before the answer arrives.
        server.enqueue(new MockResponse().setBody(list("p.one")).setBodyDelay(1, TimeUnit.SECONDS));
        open();
        // The store was just cleared, so the cached list shown first is empty.
        assertTrue(live.getValue().isEmpty());
        TestSupport.await(() -> "p.one".equals(first()));
        assertEquals("p.one", first());

        server.enqueue(new MockResponse().setBody(list("p.two")).setBodyDelay(1, TimeUnit.SECONDS));
        open();
        // Before p.two arrives, the new screen shows p.one from the cache.
        assertEquals("p.one", first());
        TestSupport.await(() -> "p.two".equals(first()));
        assertEquals("p.two", first());
        assertEquals("N", live.getValue().get(0).name);

        // a failed request, then JSON without a list: the list shown stays
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"x\":1}"));
        for (int i = 0; i < 2; i++) {
            open();
            // Waits up to 5 s for the request to reach the server, then gives its answer 300 ms
            // and a looper pass before checking.
            server.takeRequest(5, TimeUnit.SECONDS);
            Thread.sleep(300);
            TestSupport.idle();
            assertEquals("p.two", first());
        }
    }
}
