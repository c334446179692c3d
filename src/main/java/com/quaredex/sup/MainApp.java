/*
 * Application entry point that stores itself as a static instance and owns one Handler on the main
 * looper. onCreate sets the instance first, then starts Firebase, the client, toasts, MMKV,
 * dialogs, activity tracking and the background services in a fixed order. The post and run
 * helpers let any thread queue work onto the main thread.
 */
package com.quaredex.sup;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aimline.pro.client.PClient;
import com.google.firebase.FirebaseApp;
import com.kongzue.dialogx.DialogX;
import com.quaredex.sup.appinfo.ActivityStack;
import com.quaredex.sup.appinfo.ApkCacheHelper;
import com.quaredex.sup.appinfo.LooperGuard;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.launcher.PluginLauncher;
import com.tencent.mmkv.MMKV;

import toast.core.ui.style.ToastStyle;

public class MainApp extends Application {
    private static MainApp instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the initialisers run, so anything they call that reads
        // getInstance gets this object and not null.
        instance = this;
        FirebaseApp.initializeApp(this);
        PClient.getInstance().startup(this);
        ToastStyle.init(this);
        MMKV.initialize(this);
        DialogX.init(this);
        // This registration feeds ActivityStack, so activities created before it would be missing
        // from that list.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        LooperGuard.start();
        NetworkTime.getInstance().startSync();
        PluginLauncher.getInstance().start();
        ApkCacheHelper.prepareApkCache(this);
    }

    public void postOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once and finishes before this returns; from any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
