// Stand-in for the clone engine's icon cache: installed apps' icons, and a dispatcher over ClientCore's set of packages.
package com.aimline.pro.client.bridge;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.aimline.pro.client.PClient;
import com.aimline.pro.client.core.ClientCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageIconCache {

    private static final PackageIconCache instance = new PackageIconCache();
    private static final Dispatcher dispatcher = new Dispatcher();
    private final Map<String, Drawable> icons = new ConcurrentHashMap<>();

    public static PackageIconCache getInstance() {
        return instance;
    }

    public static Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Drawable get(String packageName) {
        Drawable icon = icons.get(packageName);
        if (icon == null) {
            try {
                icon = PClient.getInstance().getContext().getPackageManager().getApplicationIcon(packageName);
                icons.put(packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }

    public void release() {
        icons.clear();
    }

    public static class Dispatcher {

        public boolean hasIcon(String packageName) {
            return ClientCore.getInstance().hasIcon(packageName);
        }

        public void removeIcon(int userId, String packageName, int flags) {
            ClientCore.getInstance().enqueueIcon(userId, packageName, flags);
        }

        public void loadIcon(int userId, String packageName, int flags) {
            ClientCore.getInstance().cacheIcon(userId, packageName, flags);
        }
    }
}
