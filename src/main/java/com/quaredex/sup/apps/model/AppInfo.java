/*
 * One installed app as shown in the clone list: package name, label, icon, and the selected and
 * recent flags, all public and mutable. It can be built from a PackageInfo, or from a package name
 * and icon, in both cases using the application's PackageManager, or copied field by field.
 */
package com.quaredex.sup.apps.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.quaredex.sup.MainApp;

public class AppInfo {
    public String packageName;
    public String name;
    public boolean selected;
    public boolean recent;
    public Drawable icon;

    private AppInfo() {
    }

    public AppInfo(PackageInfo packageInfo, boolean selected, int userId) {
        PackageManager pm = MainApp.getInstance().getPackageManager();
        ApplicationInfo info = packageInfo.applicationInfo;
        this.packageName = packageInfo.packageName;
        // Without applicationInfo the label falls back to the package name and the icon to null.
        this.name = info != null ? info.loadLabel(pm).toString() : packageName;
        this.icon = info != null ? info.loadIcon(pm) : null;
        this.selected = selected;
    }

    public AppInfo(String packageName, Drawable icon, int userId) {
        this.packageName = packageName;
        // The package name serves as the label until the lookup succeeds, so a package that is not
        // installed keeps it.
        this.name = packageName;
        this.icon = icon;
        try {
            PackageManager pm = MainApp.getInstance().getPackageManager();
            this.name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static AppInfo copyOf(AppInfo app) {
        AppInfo copy = new AppInfo();
        copy.packageName = app.packageName;
        copy.name = app.name;
        copy.selected = app.selected;
        copy.recent = app.recent;
        // The icon reference is shared, so the copy and the original point to the same drawable.
        copy.icon = app.icon;
        return copy;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return name;
    }

    public void setRecentState(boolean recent, boolean selected) {
        this.recent = recent;
        this.selected = selected;
    }
}
