/*
 * Gson-mapped record of one app, listed inside GameListResponse, sharing keys such as ne, pe, al
 * and dl with AppEntry. Fields default to empty strings, zero and visible true, and absent keys
 * leave those values in place.
 */
package com.quaredex.sup.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("id")
    public String appId = "";
    @SerializedName("ne")
    public String name = "";
    @SerializedName("pe")
    public String packageName = "";
    @SerializedName("al")
    public String alias = "";
    @SerializedName("vn")
    public boolean visible = true;
    @SerializedName("vr")
    public long versionCode = 0;
    @SerializedName("oe")
    public String origin = "";
    @SerializedName("st")
    public int status = 0;
    @SerializedName("ae")
    public int androidVersion = 0;
    @SerializedName("dl")
    public String downloadUrl = "";
    @SerializedName("pl")
    public String playUrl = "";
}
