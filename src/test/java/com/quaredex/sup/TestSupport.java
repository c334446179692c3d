/*
 * Static helpers shared by Robolectric tests. They run and drain main-thread work, poll for
 * results from other threads, point the ad API client at a MockWebServer, and register fake
 * packages with the shadow PackageManager.
 */
package com.quaredex.sup;

import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quaredex.sup.myads.AdApiClient;

import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for tests. Robolectric runs the main looper on its own thread (looperMode INSTRUMENTATION_TEST),
 * where LooperGuard re-enters Looper.loop() as on a device: UI work goes through onMain.
 */
public final class TestSupport {

    public static void onMain(Runnable runnable) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(runnable);
        // runOnMainSync returns once the runnable has run. waitForIdleSync then drains any
        // messages it posted, such as LiveData or Handler callbacks.
        instrumentation.waitForIdleSync();
    }

    public static void idle() {
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
    }

    /** Waits up to five seconds for work on other threads, idling the main looper. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 100 tries of 50 ms each. The loop returns without failing when time runs out, so callers
        // must assert their condition afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** AdApiClient's base address is a hidden string: point its Retrofit at a server on this machine,
     * answering on the main thread as Retrofit does on a device. */
    public static void useAdServer(MockWebServer server) {
        // Replaces the static apiService field directly, so every AdApiClient call after this goes
        // to the mock server.
        AdApiClient.apiService = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static PackageInfo install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel makes loadLabel return this label without any resources. versionName
        // is always 1.0.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(MainApp.getInstance().getPackageManager()).installPackage(info);
        return info;
    }
}
