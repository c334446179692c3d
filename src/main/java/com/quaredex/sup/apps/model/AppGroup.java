/*
 * An ordered list of apps tagged with an integer group type, filled by add and read by index.
 * getApp throws for an index outside 0 to size minus one.
 */
package com.quaredex.sup.apps.model;

import java.util.ArrayList;
import java.util.List;

public class AppGroup {
    public final int type;
    private final List<AppInfo> apps = new ArrayList<>();

    public AppGroup(int type) {
        this.type = type;
    }

    public void add(AppInfo app) {
        apps.add(app);
    }

    public int size() {
        return apps.size();
    }

    public AppInfo getApp(int index) {
        return apps.get(index);
    }
}
