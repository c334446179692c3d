package com.quaredex.sup.clone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;

import com.aimline.pro.client.core.ClientCore;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.activity.BaseActivity;
import com.quaredex.sup.apps.adapter.AppListAdapter;
import com.quaredex.sup.apps.manager.InstalledAppManager;
import com.quaredex.sup.apps.manager.RecentAppsCache;
import com.quaredex.sup.apps.model.AppGroup;
import com.quaredex.sup.apps.model.AppInfo;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.clone.sort.SortRecyclerView;
import com.quaredex.sup.clone.view.SpacingItemDecoration;
import com.quaredex.sup.data.BaseModel;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.plugin.apps.PackageHelper;
import com.quaredex.sup.pluginstore.PluginListStore;
import com.quaredex.sup.pluginstore.RemotePluginStore;
import com.quaredex.sup.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloneAppActivity extends BaseActivity implements View.OnClickListener, AppListAdapter.SelectionListener {
    private LoadingDialog loadingDialog;
    private AppListAdapter sortAdapter;

    private ImageView emptyView;

    private boolean cloning;

    private TextView cloneButton;

    private ImageView iconView;

    private SortRecyclerView recyclerView;

    private MarqueeTextView countView;

    private List<AppInfo> installedApps = new ArrayList<>();

    private List<AppInfo> recentApps = new ArrayList<>();

    private List<AppGroup> appGroups = new ArrayList<>();

    private Set<String> clonedPackages = new HashSet<>();

    private Map<String, AppInfo> appMap = new HashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CloneAppActivity.class));
    }

    private void onSortKeySelected(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.recyclerView.setSortKey(this.sortAdapter.keyFor(str));
        }
    }

    private void applySelection() {
        final List<AppInfo> items = this.sortAdapter.getItems();
        showLoading(getString(2131689519));
        this.cloning = true;
        final Set<String> pluginPackages = new HashSet<>();
        MutableLiveData<ArrayList<com.quaredex.sup.model.AppInfo>> pluginData = new MutableLiveData<>();
        RemotePluginStore.loadCachedList(pluginData);
        for (com.quaredex.sup.model.AppInfo pluginInfo : pluginData.getValue()) {
            pluginPackages.add(pluginInfo.packageName);
        }
        final ArrayList<AppEntry> entries = PluginListStore.getPluginList();
        final Set<String> keptPackages = NativeKeyValueStore
                .getStringSet(StringDecoder.decode(new byte[]{}, new byte[]{}));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                syncClonedApps(items, entries, keptPackages, pluginPackages);
            }
        });
    }

    private void onAppsLoaded() {
        if (!isFinishing()) {
            if (!this.cloning) {
                dismissLoading();
            }
            if (this.appGroups.isEmpty()) {
                this.emptyView.setVisibility(0);
            } else {
                this.emptyView.setVisibility(8);
            }
            this.sortAdapter.setGroups(this.appGroups);
            List<AppInfo> items = this.sortAdapter.getItems();
            this.countView.setText(getString(2131689508, String.valueOf(items.size()), String.valueOf(this.installedApps.size())));
            this.cloneButton.setEnabled(false);
        }
    }

    private void showEntryMessage(AppEntry appEntry) {
        showLoading(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), appEntry.packageName));
    }

    /**
     * Removes stored entries that are no longer selected, adds the newly selected apps
     * and saves the resulting list. Runs off the main thread.
     */
    private void syncClonedApps(List<AppInfo> list, ArrayList<AppEntry> arrayList, Set<String> set, Set<String> set2) {
        final ArrayList<AppEntry> arrayList2 = new ArrayList<>();
        HashSet<String> hashSet = new HashSet<>();
        for (AppInfo appInfo : list) {
            hashSet.add(appInfo.packageName);
        }
        for (final AppEntry appEntry : arrayList) {
            String str2 = appEntry.packageName;
            if (set.contains(str2)) {
                arrayList2.add(appEntry);
            } else if (hashSet.contains(str2)) {
                arrayList2.add(appEntry);
            } else {
                MainApp.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showEntryMessage(appEntry);
                    }
                });
                ClientCore.getInstance().enqueueIcon(0, appEntry.packageName, 0);
            }
        }
        for (AppInfo appInfo : list) {
            final String str3 = appInfo.packageName;
            if (!TextUtils.isEmpty(str3) && !set2.contains(str3)) {
                if (!ClientCore.getInstance().hasIcon(str3)) {
                    MainApp.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showPackageMessage(str3);
                        }
                    });
                    ClientCore.getInstance().cacheIcon(0, str3, 0);
                }
                AppEntry appEntry2 = new AppEntry(appInfo.name, appInfo.packageName, "", null, LoadSource.FROM_LOCAL, true, StringDecoder.decode(new byte[]{}, new byte[]{}), 0, "", "");
                Iterator<AppEntry> it5 = arrayList2.iterator();
                boolean z = false;
                while (true) {
                    if (it5.hasNext()) {
                        if (TextUtils.equals(it5.next().packageName, str3)) {
                            z = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!z) {
                    arrayList2.add(appEntry2);
                }
            }
        }
        PluginListStore.savePluginList(arrayList2);
        MainApp.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCloning();
            }
        }, 2000L);
    }

    /** Loads and groups the installed apps off the main thread. */
    private void loadApps(Set<String> set) {
        this.installedApps = InstalledAppManager.getInstance().loadInstalledApps(set);
        this.recentApps = RecentAppsCache.getInstance().loadRecentApps(set);
        this.appGroups = InstalledAppManager.getInstance().sortAndGroup(this.installedApps, this.clonedPackages, this.recentApps);
        this.appMap.clear();
        for (AppGroup group : this.appGroups) {
            for (int i = 0; i < group.size(); i++) {
                AppInfo app = group.getApp(i);
                if (app != null) {
                    this.appMap.put(app.getPackageName(), app);
                }
            }
        }
        MainApp.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                onAppsLoaded();
            }
        });
    }

    private void finishCloning() {
        if (!isFinishing()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new BaseModel());
            dismissLoading();
            finish();
        }
    }

    private void initViews() {
        this.recyclerView = (SortRecyclerView) findViewById(2131296598);
        this.iconView = (ImageView) findViewById(2131296610);
        this.cloneButton = (TextView) findViewById(2131296376);
        this.countView = (MarqueeTextView) findViewById(2131296337);
        this.emptyView = (ImageView) findViewById(2131296444);
        this.countView.setText(getString(2131689508, String.valueOf(0), String.valueOf(0)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Section headers span the whole row
                return CloneAppActivity.this.sortAdapter.getItemViewType(i) == 1 ? 3 : 1;
            }
        });
        this.recyclerView.setOnSortKeySelectedListener(str -> onSortKeySelected(str));
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(60.0f, this), AppUtils.dpToPx(16.0f, this), 3));
        this.sortAdapter = new AppListAdapter(null);
        this.sortAdapter.setSelectionListener(this);
        this.recyclerView.setSortAdapter(this.sortAdapter);
        this.cloneButton.setOnClickListener(this);
        findViewById(2131296477).setOnClickListener(this);
        this.iconView.setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        showLoading(getString(2131689582));
        final HashSet<String> hashSet = new HashSet<>();
        MutableLiveData<ArrayList<com.quaredex.sup.model.AppInfo>> pluginData = new MutableLiveData<>();
        RemotePluginStore.loadCachedList(pluginData);
        for (com.quaredex.sup.model.AppInfo pluginInfo : pluginData.getValue()) {
            hashSet.add(pluginInfo.packageName);
        }
        for (String str : PackageHelper.packages) {
            hashSet.add(str);
        }
        for (AppEntry appEntry : PluginListStore.getPluginList()) {
            this.clonedPackages.add(appEntry.packageName);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadApps(hashSet);
            }
        });
    }

    private void showLoading(String str) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        this.loadingDialog.setMessage(str);
        this.loadingDialog.show();
    }

    private void showPackageMessage(String str) {
        showLoading(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), str));
    }

    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onSelectionChanged(AppInfo appInfo, int i, int i2) {
        List<AppInfo> items = this.sortAdapter.getItems();
        HashSet<String> hashSet = new HashSet<>();
        for (AppInfo appInfo2 : items) {
            hashSet.add(appInfo2.packageName);
        }
        boolean z = false;
        Iterator<String> it2 = this.clonedPackages.iterator();
        while (true) {
            if (!it2.hasNext()) {
                z = true;
                break;
            } else if (!hashSet.contains(it2.next())) {
                break;
            }
        }
        if (!z || hashSet.size() != this.clonedPackages.size()) {
            this.cloneButton.setEnabled(true);
        } else {
            this.cloneButton.setEnabled(false);
        }
        this.countView.setText(getString(2131689508, String.valueOf(items.size()), String.valueOf(this.installedApps.size())));
        this.sortAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 2131296376) {
            applySelection();
        } else if (id == 2131296477) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492893);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.appMap.clear();
        dismissLoading();
    }
}
