/*
 * Package checks used to filter the app list.
 */
package com.quaredex.sup.apps.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.appinfo.AppUtils;

public class AppFilter {
    // Skips disabled apps and system apps that have no launcher entry
    public static boolean shouldSkip(PackageInfo packageInfo) {
        ApplicationInfo info = packageInfo.applicationInfo;
        // && binds tighter than ||, so the launcher lookup runs only for enabled system apps. A
        // null applicationInfo or a disabled app is skipped at once.
        return info == null || !info.enabled || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && MainApp.getInstance().getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) == null;
    }

    public static boolean isAvailable(String packageName) {
        return AppUtils.isPackageInstalled(MainApp.getInstance(), packageName);
    }
}
