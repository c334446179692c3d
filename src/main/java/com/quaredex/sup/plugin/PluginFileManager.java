/*
 * Resolves plugin names to files in a plugins folder under the app's files directory. It also
 * keeps two per-plugin flags in NativeKeyValueStore, keyed by the plugin name plus a suffix. A
 * flag reads as set when its stored value is nonzero, and a name never written reads as clear. One
 * lazily created instance serves all callers.
 */
package com.quaredex.sup.plugin;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.appinfo.NativeKeyValueStore;

import java.io.File;

// Plugin files under the app's files dir and per-plugin flags in NativeKeyValueStore.
public class PluginFileManager {
    // set by a push message (setPluginEnabled), cleared when the plugin's info is fetched again (setBusy)
    private static final String infoRefreshSuffix = "_info_refresh";
    private static final String md5CheckOffSuffix = "_md5_check_off";
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile PluginFileManager instance;

    public static PluginFileManager getInstance() {
        if (instance == null) {
            synchronized (PluginFileManager.class) {
                if (instance == null) {
                    instance = new PluginFileManager();
                }
            }
        }
        return instance;
    }

    public String getPluginPath(String name) {
        File dir = new File(MainApp.getInstance().getFilesDir(), "plugins");
        // Runs on every call so the folder exists before a caller writes into it. Its result is
        // ignored because an existing folder is fine.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    public String getPath(String name) {
        return getPluginPath(name);
    }

    public boolean isInstalled(String name) {
        // Counts a plugin as installed when its file exists; the file's contents are not checked.
        return new File(getPluginPath(name)).exists();
    }

    public void setBusy(String name, boolean busy) {
        NativeKeyValueStore.putLong(name + infoRefreshSuffix, busy ? 1 : 0);
    }

    public void setPluginEnabled(String name, boolean enabled) {
        NativeKeyValueStore.putLong(name + infoRefreshSuffix, enabled ? 1 : 0);
    }

    public boolean needsInfoRefresh(String name) {
        // True after either setPluginEnabled(true) or setBusy(true), until either of them writes
        // false.
        return NativeKeyValueStore.getLong(name + infoRefreshSuffix, 0) != 0;
    }

    public boolean isMd5CheckDisabled(String name) {
        // Only read here; the md5_check_off flag is treated like the other flag, with nonzero
        // meaning set.
        return NativeKeyValueStore.getLong(name + md5CheckOffSuffix, 0) != 0;
    }
}
