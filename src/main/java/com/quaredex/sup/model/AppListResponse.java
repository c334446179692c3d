/*
 * Gson wrapper for the laf array; an absent key leaves an empty list.
 */
package com.quaredex.sup.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppListResponse {
    @SerializedName("laf")
    public ArrayList<AppEntry> apps = new ArrayList<>();
}
