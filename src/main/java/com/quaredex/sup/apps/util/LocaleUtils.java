/*
 * Tells whether the default locale lays text out right to left.
 */
package com.quaredex.sup.apps.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleUtils {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
