/*
 * Small Glide helpers that load an address into an ImageView with a placeholder drawable or
 * resource.
 */
package com.quaredex.sup.appinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaredex.sup.RemoteConfigManager;

public class ImageLoader {
    // remote config key of the address icons are served under, by package name
    private static final String iconUrlPrefix = "icon_url_prefix";

    public static void loadWithDrawable(Context context, String url, ImageView view, Drawable placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(view);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView view, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).into(view);
    }

    public static void loadWithBasePrefix(Context context, String name, ImageView view, int placeholderRes) {
        // The address is the remote prefix followed directly by the name, with no separator added;
        // e.g. prefix "p/" and name "x" give "p/x".
        loadWithPlaceholder(context, RemoteConfigManager.getInstance().getString(iconUrlPrefix) + name, view, placeholderRes);
    }
}
