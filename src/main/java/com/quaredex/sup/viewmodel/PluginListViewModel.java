/*
 * Holds the remote and local plugin lists as lazily created LiveData. The first getRemoteList call
 * creates the remote list and fills it from cache and then from a request through
 * RemotePluginStore, setting loadingState to true before and false after those calls. getLocalList
 * loads the local list through PluginListStore on first use, and on every call drops the first
 * entry whose package name equals a decoded string.
 */
package com.quaredex.sup.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.SingleLiveEvent;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.AppInfo;
import com.quaredex.sup.pluginstore.PluginListStore;
import com.quaredex.sup.pluginstore.RemotePluginStore;

import java.util.ArrayList;

/**
 * 插件列表维护
 *
 */
public class PluginListViewModel extends AndroidViewModel {
    // 列表状态； true-正在獲取列表； false-獲取結束
    public SingleLiveEvent<Boolean> loadingState = new SingleLiveEvent<>();
    private MutableLiveData<ArrayList<AppInfo>> remoteList;
    private MutableLiveData<ArrayList<AppEntry>> localList;

    public PluginListViewModel(@NonNull Application application) {
        super(application);
    }

    private void refresh() {
        loadingState.setValue(true);
        // Both loaders write into remoteList, the cached copy first and then the request.
        RemotePluginStore.loadCachedList(remoteList);
        RemotePluginStore.requestList(remoteList);
        loadingState.setValue(false);
    }

    public void loadLocal() {
        // Loads into the existing localList field as it stands, so getLocalList must have created
        // it first.
        PluginListStore.loadPluginList(localList);
    }

    public MutableLiveData<ArrayList<AppEntry>> getLocalList() {
        if (localList == null) {
            localList = new MutableLiveData<ArrayList<AppEntry>>();
            loadLocal();
        }
        try {
            ArrayList<AppEntry> list = localList.getValue();
            if (list != null) {
                // Breaking right after the remove stops the loop before the iterator can detect
                // the change; the catch swallows any other failure, and the list is then returned
                // as it is.
                for (AppEntry entry : list) {
                    // 移除第一个包名匹配的条目
                    if (TextUtils.equals(entry.packageName, StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        list.remove(entry);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return localList;
    }

    public MutableLiveData<ArrayList<AppInfo>> getRemoteList() {
        if (remoteList == null) {
            // Created and refreshed only once; later calls return the same LiveData without
            // reloading.
            remoteList = new MutableLiveData<ArrayList<AppInfo>>();
            refresh();
        }
        return remoteList;
    }
}
