// Stand-in for the clone engine's core: keeps the set of packages added to it.
package com.aimline.pro.client.core;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ClientCore {

    private static final ClientCore instance = new ClientCore();
    private final Set<String> packages = ConcurrentHashMap.newKeySet();

    public static ClientCore getInstance() {
        return instance;
    }

    // removes the package
    public void enqueueIcon(int userId, String packageName, int flags) {
        packages.remove(packageName);
    }

    public boolean hasIcon(String packageName) {
        return packages.contains(packageName);
    }

    // adds the package
    public void cacheIcon(int userId, String packageName, int flags) {
        packages.add(packageName);
    }
}
