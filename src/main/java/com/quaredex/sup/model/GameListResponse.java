/*
 * Gson wrapper holding the gds array of AppInfo records, empty by default.
 */
package com.quaredex.sup.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameListResponse {
    @SerializedName("gds")
    public ArrayList<AppInfo> games = new ArrayList<>();
}
