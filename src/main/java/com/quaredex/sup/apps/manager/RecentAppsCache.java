/*
 * Holds up to eight recent-app entries built from a remote config list and answers whether a
 * package is among them. loadRecentApps fills the list on the first call that finds it empty and
 * returns the cached list after that. isRecent can only report true after such a load.
 */
package com.quaredex.sup.apps.manager;

import android.text.TextUtils;

import com.aimline.pro.client.bridge.PackageIconCache;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.apps.model.AppInfo;
import com.quaredex.sup.apps.util.AppFilter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecentAppsCache {

    private static volatile RecentAppsCache instance;
    /**
     * Copy-on-write, so callers can iterate a returned list while it is appended to or replaced.
     */
    private CopyOnWriteArrayList<AppInfo> recentApps = new CopyOnWriteArrayList<>();

    public static RecentAppsCache getInstance() {
        if (instance == null) {
            synchronized (RecentAppsCache.class) {
                if (instance == null) {
                    instance = new RecentAppsCache();
                }
            }
        }
        return instance;
    }


    public synchronized List<AppInfo> loadRecentApps(Set<String> excludedPackages) {
        synchronized (recentApps) {
            // Once the list is non-empty it is returned as is, so later calls ignore their
            // excludedPackages argument.
            if (recentApps.size() > 0) {
                return recentApps;
            }
            for (String packageName : RemoteConfigManager.getInstance().getStringList(
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // Unavailable and excluded packages are dropped before the cap, so the cap keeps
                // the first eight survivors in config order.
                if (!AppFilter.isAvailable(packageName)) {
                    continue;
                }
                if (excludedPackages.contains(packageName)) {
                    continue;
                }
                AppInfo appInfo = new AppInfo(packageName, PackageIconCache.getInstance().get(packageName), 0);
                appInfo.setRecentState(true, true);
                recentApps.add(appInfo);
            }
        }
        // Keep at most 8 recent apps
        if (recentApps.size() > 8) {
            // This assigns a new list to the field, so a list returned earlier keeps all its
            // entries, and later synchronized blocks lock the new object.
            recentApps = new CopyOnWriteArrayList<>(recentApps.subList(0, 8));
        }
        return recentApps;
    }

    public boolean isRecent(String packageName) {
        synchronized (recentApps) {
            if (recentApps.isEmpty()) {
                return false;
            }
            // A linear scan by package name over the cached entries.
            for (AppInfo app : recentApps) {
                if (TextUtils.equals(app.packageName, packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
