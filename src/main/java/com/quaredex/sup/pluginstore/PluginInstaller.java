/*
 * Fetches plugin detail metadata as JSON, turns it into an ApkInfo and publishes it through a
 * MutableLiveData. downloadPlugin sends two requests, to a primary URL and a backup URL, that
 * share one listener. The first success goes to parsePluginInfo, which publishes the result and
 * stores the raw JSON in NativeKeyValueStore. loadPluginInfo publishes a stored JSON string under
 * its own key prefix without using the network. A 20-second countdown shows a wait dialog until a
 * result or both failures arrive, the static attemptCounts map decides per package when the
 * downloader's cache is skipped, and handleDownloadError can schedule one more download after both
 * URLs fail.
 */
package com.quaredex.sup.pluginstore;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.activity.PluginDetailActivity;
import com.quaredex.sup.appinfo.ActivityStack;
import com.quaredex.sup.appinfo.ConfigKeys;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.download.FileDownloader;
import com.quaredex.sup.model.ApkInfo;
import com.quaredex.sup.plugin.PluginFileManager;
import com.quaredex.sup.plugin.apps.PackageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

public class PluginInstaller {
    private static final String tag = StringDecoder.decode(new byte[] { -98, 59, 76, 82, -61, -70, 50, -67, -21, -39, -91, 99, -35, -106, 68, 113, -99, 121, -10, 67, -112, -4, -64, 41, 3, -122, 120, -105 }, new byte[] { -16, 78, 46, 45, -95, -65, 91, -62 });
    /**
     * Per mapped package name, counts downloadPlugin calls that are not forced refreshes since the
     * last cache bypass. It is static, so it lives for the whole process and is shared by every
     * call.
     */
    private static Map<String, Long> attemptCounts = new HashMap<>();

    /**
     * Runs only for the first successful download of a downloadPlugin call. If the JSON is
     * malformed, the exception text is shown as an error tip and nothing is published or stored.
     * Otherwise it reformats the date field, publishes the object and saves the unmodified input
     * JSON under a prefixed key.
     */
    private static void parsePluginInfo(String jsonData, MutableLiveData<ApkInfo> detailDataCall, String packageName) {
        ApkInfo apkInfo = null;
        try {
            apkInfo = new Gson().fromJson(jsonData, ApkInfo.class);
        } catch (JsonSyntaxException e) {
            String errorTag = StringDecoder.decode(new byte[] { 79, -56, -100, 119, 30, 91, -124, 66, 103, -41, -68, 94, 65, 95, -107, 72, 99, -68, -40 }, new byte[] { 32, -81, -13, 18, 54, 42, -18, 33 });
            e.printStackTrace();
            // On a syntax error apkInfo stays null, so the block below is skipped.
            TipDialog.show(e.getLocalizedMessage(), WaitDialog.TYPE.ERROR);
        }

        if (apkInfo != null) {
            try {
                TipDialog.show(StringDecoder.decode(new byte[] { -60, -54, -116, -43, 58, -1, -11, 103, -38, 81, 121, 122, 120 }, new byte[] { -88, -114, -27, -79, 93, -107, -106, 85 }), WaitDialog.TYPE.SUCCESS);
            } catch (Exception e) {
                // 提示显示失败时忽略
            }

            // updateUrl holds a time string here. A parse result of 0 is taken as failure and
            // leaves the string as it was. Any other value replaces it with the formatted date.
            long timestamp = NetworkTime.getInstance().parseTimeInZone(apkInfo.updateUrl);
            if (timestamp != 0) {
                apkInfo.updateUrl = NetworkTime.getInstance().formatDate(timestamp);
            }

            // setValue is LiveData's main-thread setter, so this path expects the download
            // callback to arrive on the main thread.
            detailDataCall.setValue(apkInfo);
            // The raw jsonData is stored, not the reformatted object, so a later parse sees the
            // original time string again.
            NativeKeyValueStore.putString(StringDecoder.decode(new byte[] { 26, -23, 53, -46, -26, -74, 74, -115, 119, -28 }, new byte[] { 83, -117, 93, -82, -108, -32, 56, -22 }) + packageName, jsonData);
        }
    }

    /**
     * Publishes only when a non-empty stored string exists and parses. Otherwise the LiveData is
     * left untouched, with no dialog and no error.
     */
    public static void loadPluginInfo(MutableLiveData<ApkInfo> detailDataCall, String packageName) {
        // Aliases are resolved first so lookups use the same package name that downloadPlugin
        // stores under.
        packageName = PackageHelper.mapPackageAlias(packageName);
        String cachedData = NativeKeyValueStore.getString(
                StringDecoder.decode(new byte[] { 96, 24, 112, -87, 2, 74, -42, -75, -44 }, new byte[] { 50, 50, 38, -111, 99, 43, -77, -14 }) + packageName,
                ""
        );
        String TAG = StringDecoder.decode(new byte[]{}, new byte[]{}) + cachedData;

        // An empty string covers both a missing key and an empty stored value.
        if (TextUtils.isEmpty(cachedData)) return;

        ApkInfo apkInfo = null;
        try {
            apkInfo = new Gson().fromJson(cachedData, ApkInfo.class);
        } catch (JsonSyntaxException e) {
            String errorTag = StringDecoder.decode(new byte[] { 61, -102, 51, -37, 63, 101, -68, 67, 59, -74, 20, -13, 34, -25, -62, 6, 13, -122, 15, -36, 57, 72, -108 }, new byte[] { 82, -7, 83, -67, 85, Byte.MAX_VALUE, -49, 33 });
            e.printStackTrace();
        }

        if (apkInfo != null) {
            detailDataCall.setValue(apkInfo);
        }
    }

    /**
     * isRetry allows one automatic retry after both URLs fail. isForceRefresh skips the downloader
     * cache and leaves attemptCounts unchanged. packageName is used raw for the backup URL, the
     * timer text and the retry, and mapped for counting and storing.
     */
    public static void downloadPlugin(MutableLiveData<ApkInfo> detailDataCall,
                                      final String downloadUrl,
                                      String packageName,
                                      boolean isRetry,
                                      boolean isForceRefresh) {

        final String mappedPackageName = PackageHelper.mapPackageAlias(packageName);

        PluginFileManager.getInstance().setBusy(packageName, false);

        // 构建备用下载URL
        String configBaseUrl = RemoteConfigManager.getInstance().getString(ConfigKeys.backupUrlPrefix);
        // The backup URL is the remotely configured prefix, then the unmapped package name, then a
        // fixed suffix.
        final String backupDownloadUrl = configBaseUrl + packageName +
                StringDecoder.decode(new byte[] { -108, 92, 16 }, new byte[] { -107, -65, 100, 54, -71, 1, -65, 112 });

        // 定时器和状态管理
        final AtomicBoolean isTaskHandled = new AtomicBoolean(false);
        // Counts failures across both requests. Only the second failure, meaning both failed, is
        // acted on.
        final AtomicInteger downloadAttempts = new AtomicInteger(0);
        // A one-element array gives the anonymous timer, listener and posted lambda a shared
        // mutable flag, which a captured local boolean cannot be.
        final boolean[] isDownloadComplete = {false};

        // 20 s total with a 1 s tick, so the dialog counts down from about 19 to 0 seconds.
        // onFinish only runs if neither success nor a double failure cancelled the timer first.
        CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;

                try {
                    String timeDisplay = packageName +
                            StringDecoder.decode(new byte[] { 67, 49, 4, -92, -100, -16 }, new byte[] { -71, 68, -116, 83, -46, 106, -89, -82 }) +
                            seconds +
                            StringDecoder.decode(new byte[] { 122 }, new byte[] { 87, -69, 65, -76, -59, 118, 91, -62 });
                    WaitDialog.show(timeDisplay);

                    // Closes the wait dialog 2 s later if a result came in meanwhile, because a
                    // later tick may not happen once the timer is cancelled.
                    MainApp.getInstance().postDelayed(() -> {
                        if (isDownloadComplete[0]) {
                            WaitDialog.dismiss();
                        }
                    }, 2000);

                    if (isDownloadComplete[0]) {
                        this.cancel();
                        WaitDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any failure while showing the dialog stops the countdown, so onFinish will
                    // not show its error tip.
                    this.cancel();
                    WaitDialog.dismiss();
                }
            }

            @Override
            public void onFinish() {
                TipDialog.show(StringDecoder.decode(new byte[] { 110, -20, -67, -52, -120 }, new byte[] { 26, -125, -45, -90, -16, 86, -108, 8 }), WaitDialog.TYPE.ERROR);
            }
        };

        // The countdown is skipped for one specific package name, so that download runs without a
        // wait dialog or timeout tip.
        if (!TextUtils.equals(packageName, StringDecoder.decode(new byte[] { -15, 74, -58, 56 }, new byte[] { -104, 40, -81, 78, 28, 102, 33, 8 }))) {
            countDownTimer.start();
        }

        // 确定是否使用缓存
        boolean useCache = false;
        if (!isForceRefresh) {
            if (attemptCounts.containsKey(mappedPackageName)) {
                attemptCounts.put(mappedPackageName, attemptCounts.get(mappedPackageName) + 1);
            } else {
                attemptCounts.put(mappedPackageName, 1L);
            }

            // Example: non-forced calls 1 to 5 give counts 1 to 5 and use the cache. Call 6 gives
            // 6 % 6 == 0, so it fetches fresh and resets the count to 0, and the next call counts
            // 1 again.
            useCache = !(attemptCounts.get(mappedPackageName) % 6 == 0);

            if (!useCache) {
                attemptCounts.put(mappedPackageName, 0L);
            }
        }

        // 定义下载完成回调
        final FileDownloader.DownloadListener downloadCallback = new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String filePath, String content) {
                // Whichever request succeeds first wins. A later success from the other URL fails
                // the compareAndSet and is ignored.
                if (isTaskHandled.compareAndSet(false, true)) {
                    isDownloadComplete[0] = true;
                    countDownTimer.cancel();

                    String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
                    String successMsg = StringDecoder.decode(new byte[] { 30, -19, -31, 85, -112, 78, -73, 0, -22, -58, -5, -51, 113, 5, -46, 56, 65, -112, -43, 96 }, new byte[] { 110, -79, -102, 35, -15, 127, -58, 46 });
                    parsePluginInfo(content, detailDataCall, mappedPackageName);
                }
            }

            @Override
            public void onError(String errorPath, Exception exception) {
                // A single failure does nothing, because the other URL may still succeed. If one
                // request succeeds and the other fails, the count only reaches 1.
                int attempts = downloadAttempts.incrementAndGet();
                if (attempts == 2) {
                    isDownloadComplete[0] = true;
                    countDownTimer.cancel();
                    handleDownloadError(exception, detailDataCall, downloadUrl, packageName, isRetry, isForceRefresh);
                }
            }
        };

        // 从两个地址下载
        FileDownloader.downloadFile(MainApp.getInstance(), downloadUrl, useCache, downloadCallback);
        // Both requests use the same useCache decision and the same listener, so the flags above
        // control which result is used.
        FileDownloader.downloadFile(MainApp.getInstance(), backupDownloadUrl, useCache, downloadCallback);
    }

    /**
     * Returns a fixed placeholder ApkInfo whose size is always 235825. The imagePath argument is
     * not read.
     */
    public static ApkInfo createPluginInfo(String imagePath) {
        ApkInfo pluginInfo = new ApkInfo();
        pluginInfo.name = StringDecoder.decode(new byte[]{}, new byte[]{});
        pluginInfo.url = StringDecoder.decode(new byte[]{}, new byte[]{});
        pluginInfo.md5 = StringDecoder.decode(new byte[]{}, new byte[]{});
        pluginInfo.size = 235825;
        pluginInfo.updateUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
        return pluginInfo;
    }

    /**
     * Shows the failure message, and the retry decision happens only when that tip is dismissed.
     */
    private static void handleDownloadError(Exception exception,
                                            MutableLiveData<ApkInfo> detailDataCall,
                                            String downloadUrl,
                                            String packageName,
                                            boolean isRetry,
                                            boolean isForceRefresh) {
        TipDialog.show(exception.getLocalizedMessage(), WaitDialog.TYPE.ERROR)
                .setDialogLifecycleCallback(new DialogLifecycleCallback<WaitDialog>() {
                    @Override
                    public void onDismiss(WaitDialog style) {
                        super.onDismiss(style);
                        // The retry passes isRetry=false, so a chain of failures retries at most
                        // once.
                        if (isRetry) {
                            MainApp.getInstance().postDelayed(() -> {
                                Activity currentActivity = ActivityStack.getInstance().currentActivity();
                                // The 2 s delayed retry runs only if the user is still on the
                                // plugin detail screen. Otherwise the download is dropped.
                                if (currentActivity != null && currentActivity instanceof PluginDetailActivity) {
                                    downloadPlugin(detailDataCall, downloadUrl, packageName, false, isForceRefresh);
                                }
                            }, 2000);
                        }
                    }
                });
        exception.toString();
    }
}
