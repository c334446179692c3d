/*
 * Sort-key and group helpers for the clone list.
 */
package com.quaredex.sup.clone.sort;

import com.quaredex.sup.apps.model.AppGroup;
import com.quaredex.sup.apps.model.AppInfo;

import java.util.List;

public class AppSortHelper {
    public static final int TYPE_SORTED = 2;

    // The upper-cased first letter A-Z, "#" for anything else
    public static String getSortKey(String label) {
        String text = label == null ? "" : label.trim();
        // e.g. " zebra" trims to "zebra" and gives "Z"; "9lives", an empty label and a null label
        // all give "#".
        char first = text.isEmpty() ? '#' : Character.toUpperCase(text.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public static AppGroup buildGroup(List<AppInfo> apps) {
        // The apps are copied in their given order; nothing is sorted here, and a null list
        // throws.
        AppGroup group = new AppGroup(TYPE_SORTED);
        for (AppInfo app : apps) {
            group.add(app);
        }
        return group;
    }
}
