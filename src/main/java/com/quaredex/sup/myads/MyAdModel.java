/*
 * Holds one ad entry, filled by Gson from server or cached JSON.
 */
package com.quaredex.sup.myads;

import androidx.annotation.Keep;

import com.quaredex.sup.MainApp;

@Keep
public class MyAdModel {
    public String title;
    public String redirect_url;
    public String img_url;
    public int showenv;
    public int order_id;
    /**
     * Defaults to this app's package name when the JSON omits the field.
     */
    public String depend_pkg = MainApp.getInstance().getPackageName();
}
