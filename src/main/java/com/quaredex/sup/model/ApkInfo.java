/*
 * Gson-mapped description of a downloadable package file, using short JSON keys and non-null empty
 * defaults.
 */
package com.quaredex.sup.model;

import com.google.gson.annotations.SerializedName;

public class ApkInfo {
    @SerializedName("ne")
    public String name = "";
    @SerializedName("ul")
    public String url = "";
    @SerializedName("m5")
    public String md5 = "";
    @SerializedName("se")
    public int size = 0;
    @SerializedName("ue")
    public String updateUrl = "";
}
