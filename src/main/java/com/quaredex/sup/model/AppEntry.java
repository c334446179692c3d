/*
 * Gson-mapped app list entry whose icon is transient, so it is never written to or read from JSON.
 * The constructor copies every argument and can supply a missing icon from bundled assets.
 */
package com.quaredex.sup.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.appinfo.AppUtils;

public class AppEntry {
    @SerializedName("ne")
    public String name;
    @SerializedName("pe")
    public String packageName;
    @SerializedName("al")
    public String alias;
    public transient Drawable icon;
    @SerializedName("te")
    public LoadSource type;
    @SerializedName("vn")
    public boolean visible;
    @SerializedName("oe")
    public String origin;
    @SerializedName("ae")
    public Integer androidVersion;
    @SerializedName("dl")
    public String downloadUrl;
    @SerializedName("pl")
    public String playUrl;

    public AppEntry(String name, String packageName, String alias, Drawable icon, LoadSource type, boolean visible, String origin, Integer androidVersion, String downloadUrl, String playUrl) {
        this.name = name;
        this.packageName = packageName;
        this.alias = alias;
        this.icon = icon;
        this.type = type;
        this.visible = visible;
        this.origin = origin;
        this.androidVersion = androidVersion;
        this.downloadUrl = downloadUrl;
        this.playUrl = playUrl;
        // The fallback runs only when the package name is non-empty and the icon is null, so a
        // supplied icon is kept. Gson builds a class that has no no-arg constructor without
        // running this constructor, so deserialized entries get no icon here.
        if (!TextUtils.isEmpty(packageName) && this.icon == null) {
            this.icon = AppUtils.loadAssetDrawable(MainApp.getInstance(), packageName);
        }
    }
}
