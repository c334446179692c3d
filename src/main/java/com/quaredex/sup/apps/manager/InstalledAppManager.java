/*
 * Builds the installed-app list for a picker and arranges it into display groups.
 * loadInstalledApps queries PackageManager and drops filtered packages, remotely hidden packages,
 * caller-excluded packages and this app itself. sortAndGroup works on AppInfo.copyOf results: it
 * marks which belong to the given group set, collects a recent group from the recents list and a
 * selected group, and sorts all apps by label sort key before AppSortHelper builds the final
 * group. Recent flags are checked against RecentAppsCache, so its list should be loaded before
 * grouping.
 */
package com.quaredex.sup.apps.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.apps.model.AppGroup;
import com.quaredex.sup.apps.model.AppInfo;
import com.quaredex.sup.apps.util.AppFilter;
import com.quaredex.sup.clone.sort.AppSortHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InstalledAppManager {

    /**
     * Volatile so the double-checked lazy initialization in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile InstalledAppManager instance;

    public static InstalledAppManager getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    public List<AppInfo> loadInstalledApps(Set<String> excludedPackages) {
        // Package names from a remote config string set are excluded along with the caller's set.
        Set<String> hiddenPkg = RemoteConfigManager.getInstance().getStringSet(StringDecoder.decode(new byte[]{}, new byte[]{}));
        List<AppInfo> list = new ArrayList<AppInfo>();
        PackageManager pm = MainApp.getInstance().getPackageManager();
        // Package info is requested with permission data included.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        if (packages != null && !packages.isEmpty()) {
            for (PackageInfo packageInfo : packages) {
                if (AppFilter.shouldSkip(packageInfo)
                        || hiddenPkg.contains(packageInfo.packageName)
                        || excludedPackages.contains(packageInfo.packageName)
                        || TextUtils.equals(packageInfo.packageName, MainApp.getInstance().getPackageName())) {
                    continue;
                }
                list.add(new AppInfo(packageInfo, false, 0));
            }
        }
        return list;
    }

    /**
     * Selected and recent flags are set on the copies, not on the caller's entries, and
     * synchronization keeps concurrent callers from interleaving.
     */
    public synchronized List<AppGroup> sortAndGroup(List<AppInfo> installedApps, Set<String> groupApps, List<AppInfo> recents) {
        List<AppGroup> groups = new ArrayList<AppGroup>();
        AppGroup selectedApps = new AppGroup(1);
        AppGroup recentApps = new AppGroup(0);
        List<AppInfo> allApps = new ArrayList<AppInfo>();
        // Keyed by package name so the recents loop can find each copy; if a package name appears
        // twice, the map points at the later copy while allApps holds both.
        Map<String, AppInfo> appInfoMap = new LinkedHashMap<>();
        for (AppInfo appInfo : installedApps) {
            AppInfo cloneAppInfo = AppInfo.copyOf(appInfo);
            appInfoMap.put(appInfo.packageName, cloneAppInfo);
            cloneAppInfo.selected = groupApps.contains(appInfo.packageName);
            // This only clears the flag; an entry that is not already marked recent is never set
            // recent here.
            if (!RecentAppsCache.getInstance().isRecent(cloneAppInfo.packageName)) {
                cloneAppInfo.recent = false;
            }
            allApps.add(cloneAppInfo);
            if (cloneAppInfo.selected) {
                selectedApps.add(cloneAppInfo);
            }
        }
        // Recents keep the order of the recents list, and only packages also present in
        // installedApps are included.
        for (AppInfo appInfo : recents) {    // Mark recent apps
            AppInfo cloneAppInfo = appInfoMap.get(appInfo.getPackageName());
            if (cloneAppInfo != null) {
                cloneAppInfo.setRecentState(true, false);
                cloneAppInfo.selected = groupApps.contains(cloneAppInfo.packageName);
                recentApps.add(cloneAppInfo);
            }
        }
        // Groups come out in the order recent, selected, then the sorted full list, and empty
        // groups are left out; for example, no recents and two selected apps give two groups.
        if (recentApps.size() > 0) {
            groups.add(recentApps);
        }
        if (selectedApps.size() > 0) {
            groups.add(selectedApps);
        }
        if (allApps.size() > 0) {
            Collections.sort(allApps, (left, right) -> {
                // Null entries compare equal to anything and stay where the stable sort leaves
                // them.
                if (left == null || right == null) {
                    return 0;
                } else {
                    String leftKey = AppSortHelper.getSortKey(left.getLabel());
                    String rightKey = AppSortHelper.getSortKey(right.getLabel());
                    // Entries with an empty sort key go after every entry that has one; keys "",
                    // "b", "a" sort to "a", "b", "".
                    if (TextUtils.isEmpty(leftKey)) {
                        return TextUtils.isEmpty(rightKey) ? 0 : 1;
                    } else if (TextUtils.isEmpty(rightKey)) {
                        return -1;
                    }
                    // A US-locale collator orders the keys the same way whatever the device locale
                    // is.
                    return Collator.getInstance(Locale.US).compare(leftKey, rightKey);
                }
            });
            AppGroup targetGroup = AppSortHelper.buildGroup(allApps);
            if (targetGroup.size() > 0) {
                groups.add(targetGroup);
            }
        }
        return groups;
    }
}
