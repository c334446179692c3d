/*
 * Lazily creates one wrapper over the shared Firebase Remote Config and registers the XML defaults
 * on first use. The scalar getters pass straight through. The list and set getters parse the
 * stored string as a JSON array of strings.
 */
package com.quaredex.sup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// The app's remote config: Firebase Remote Config with its defaults in res/xml; lists and sets are JSON arrays.
public class RemoteConfigManager {
    private static volatile RemoteConfigManager instance;
    private final FirebaseRemoteConfig config;

    private RemoteConfigManager() {
        config = FirebaseRemoteConfig.getInstance();
        // setDefaultsAsync returns before the defaults are applied, so a read right after first
        // creation may not see them yet.
        config.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static RemoteConfigManager getInstance() {
        // Double-checked locking on the volatile field ensures that only one wrapper, and so one
        // defaults registration, is ever made.
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public long getLong(String key) {
        return config.getLong(key);
    }

    public Set<String> getStringSet(String key) {
        // LinkedHashSet keeps the array order and drops repeats; e.g. ["a","b","a"] gives {a, b}.
        return new LinkedHashSet<>(getStringList(key));
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getString(key));
            for (int i = 0; i < array.length(); i++) {
                // The catch sits outside the loop, so a failure part of the way through returns
                // the items read up to that point.
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // a missing or invalid value reads as an empty list
        }
        return list;
    }
}
