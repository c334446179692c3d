/*
 * Publishes the remote plugin list into a LiveData. loadCachedList publishes the last stored JSON
 * right away. requestList downloads fresh JSON from the address held in remote config; when that
 * JSON parses, it becomes the new cache and is published. Both paths go through parse, so only
 * JSON with a games list ever reaches the cache or the observers. LiveData.setValue must run on
 * the main thread, and FileDownloader delivers its callbacks there.
 */
package com.quaredex.sup.pluginstore;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.download.FileDownloader;
import com.quaredex.sup.model.AppInfo;
import com.quaredex.sup.model.GameListResponse;

import java.util.ArrayList;

// The remote plugin list (GameListResponse), fetched from a remote-config address and cached in NativeKeyValueStore.
public class RemotePluginStore {
    private static final String listUrlKey = "plugin_list_url";
    private static final String cacheKey = "remote_plugin_list";

    public static void loadCachedList(MutableLiveData<ArrayList<AppInfo>> live) {
        GameListResponse response = parse(NativeKeyValueStore.getString(cacheKey, ""));
        // When nothing is cached, or the cache does not parse, observers get an empty list rather
        // than null.
        live.setValue(response != null ? response.games : new ArrayList<>());
    }

    public static void requestList(MutableLiveData<ArrayList<AppInfo>> live) {
        String url = RemoteConfigManager.getInstance().getString(listUrlKey);
        // useCache false forces a network fetch on every call, even if an earlier download still
        // sits in the cache directory.
        FileDownloader.downloadFile(MainApp.getInstance(), url, false, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String path, String content) {
                GameListResponse response = parse(content);
                if (response != null) {
                    // The content is stored before it is published, and only after parse succeeds,
                    // so a bad response never replaces a good cache.
                    NativeKeyValueStore.putString(cacheKey, content);
                    live.setValue(response.games);
                }
            }

            @Override
            public void onError(String path, Exception e) {
                // the cached list stays published
            }
        });
    }

    // null unless the JSON holds a games list
    private static GameListResponse parse(String json) {
        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            // The top-level object must contain the key gds before it is bound. Input that is
            // empty or has no such key gives null, and so does input whose games list comes out
            // null.
            GameListResponse response = object != null && object.has("gds") ? new Gson().fromJson(object, GameListResponse.class) : null;
            return response != null && response.games != null ? response : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
