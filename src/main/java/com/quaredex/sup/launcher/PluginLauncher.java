package com.quaredex.sup.launcher;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.ads.unity.UnityAdManager;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.appinfo.SignatureUtils;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.plugin.PluginFileManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import toast.core.ui.style.ToastStyle;

public class PluginLauncher {
    private static final String spareKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});

    private static final String delayKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});

    private static final String cacheKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});

    private static final String intervalKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});

    private static final String firstRunKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});

    private static final String countKeySuffix  = StringDecoder.decode(
            new byte[]{},
            new byte[]{});
    private static volatile PluginLauncher instance;
    private BaseController loader;
    private AtomicBoolean started = new AtomicBoolean(false);

    public static PluginLauncher getInstance() {
        if (instance == null) {
            synchronized (PluginLauncher.class) {
                if (instance == null) {
                    instance = new PluginLauncher();
                }
            }
        }
        return instance;
    }

    private boolean isPluginReady(String pluginName) {
        return loader != null && loader.isAvailable(pluginName);
    }

    public boolean isAnyPluginReady() {
        return loader != null && loader.isLoaded();
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            if (loader == null) {
                loader = new UnityAdManager(MainApp.getInstance());
            }
            loader.start();
        }
    }

    public void removeListener(Listener listener) {
        try {
            if (loader != null && listener != null) {
                loader.listeners.remove(listener);
            }
        } catch (Exception e) {
        }
    }

    public void launchPlugin(String pluginName, Activity activity, boolean isFirst, LoadSource source, Listener listener) {
        // An installed plugin file whose signature matches the stored value closes right away.
        if (PluginFileManager.getInstance().isInstalled(pluginName)) {
            String path = PluginFileManager.getInstance().getPath(pluginName);
            if (new File(path).exists()) {
                if (TextUtils.equals(SignatureUtils.getJarEntryHex(path),
                        (StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}
                        )))) {
                    listener.onToggle(false);
                    listener.onClose();
                    Log.e(StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}
                    ), StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}
                    ));
                    return;
                }
            }
        }
        if (isFirst) {
            String cacheKey = pluginName + cacheKeySuffix;
            long cacheTime = NativeKeyValueStore.getLong(cacheKey, source == LoadSource.FROM_SERVER ? 300 : 30 * 60);

            String intervalKey = pluginName + intervalKeySuffix;
            long interval = NativeKeyValueStore.getLong(intervalKey, source == LoadSource.FROM_SERVER ? 5 : 10);

            String firstRunKey = pluginName + firstRunKeySuffix;
            long firstRunTime = NativeKeyValueStore.getLong(firstRunKey, 0);

            if (firstRunTime == 0) {
                firstRunTime = System.currentTimeMillis();
                NativeKeyValueStore.putLong(firstRunKey, firstRunTime);
            }


            String countKey = pluginName + countKeySuffix;
            long count = NativeKeyValueStore.getLong(countKey, 0);


            long now = System.currentTimeMillis();
            long elapsed = now - firstRunTime;


            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );
            StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}
            );

            // Close until the wait time has passed and enough attempts have been counted.
            if (elapsed < cacheTime * 1000 || count < interval) {
                NativeKeyValueStore.putLong(countKey, count + 1);
                listener.onToggle(false);
                listener.onClose();
                return;
            }
        }

        if (isPluginReady(pluginName)) {
            addListener(listener);
            loader.loadAd(pluginName, activity);
            return;
        }

        // Wait for the plugin to become ready, showing the remaining seconds.
        long waitTime = 1000L * NativeKeyValueStore.getLong(pluginName + delayKeySuffix, 10L);
        CountDownTimer timer = new CountDownTimer(waitTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000L;
                ToastStyle.show(
                        StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}
                        ) + second + StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}
                        ));

                if (isPluginReady(pluginName)) {
                    cancel();
                    ToastStyle.cancel();
                    addListener(listener);
                    if (loader != null && loader.isAvailable(pluginName)) {
                        loader.loadAd(pluginName, activity);
                    }
                }

            }

            @Override
            public void onFinish() {
                ToastStyle.cancel();
                if (listener != null) {
                    listener.onToggle(false);
                    listener.onClose();
                }
            }
        };
        timer.start();
    }

    public void resetLaunchState(String pluginName) {
        StringDecoder.decode(
                new byte[]{},
                new byte[]{}
        );
        NativeKeyValueStore.putLong(pluginName + firstRunKeySuffix, System.currentTimeMillis());
        NativeKeyValueStore.putLong(pluginName + countKeySuffix, 0);
    }

    public void addListener(Listener listener) {
        if (loader != null && listener != null) {
            loader.listeners.add(listener);
        }
    }
}
