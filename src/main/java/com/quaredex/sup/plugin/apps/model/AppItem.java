/*
 * Plain mutable record for one app's label, package, version, ApplicationInfo and selection flag.
 */
package com.quaredex.sup.plugin.apps.model;

import android.content.pm.ApplicationInfo;

public class AppItem {
    public String label;
    public String packageName;
    public String versionName;
    public ApplicationInfo applicationInfo;
    public boolean selected;
}
