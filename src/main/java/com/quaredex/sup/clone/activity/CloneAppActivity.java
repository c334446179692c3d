/*
 * Shows the installed apps in a three-column grid so the user can choose which ones belong in the
 * stored plugin list, then rewrites that list. loadData gathers the packages to exclude and the
 * packages already stored, then hands off to loadApps on a pool thread. loadApps fills the app
 * lists and groups and posts onAppsLoaded back to the main thread to bind the adapter.
 * onSelectionChanged enables the button only while the selection differs from the stored set. The
 * button runs applySelection, whose background syncClonedApps saves the new list and later calls
 * finishCloning to post an event and close the screen.
 */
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
import com.quaredex.sup.R;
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

    /**
     * Set by applySelection so that a late onAppsLoaded does not dismiss the dialog that is
     * showing cloning progress.
     */
    private boolean cloning;

    private TextView cloneButton;

    private ImageView iconView;

    private SortRecyclerView recyclerView;

    private MarqueeTextView countView;

    /**
     * Replaced as a whole by loadApps on a background thread; its size is the second number in the
     * count text.
     */
    private List<AppInfo> installedApps = new ArrayList<>();

    private List<AppInfo> recentApps = new ArrayList<>();

    /**
     * Empty until loading finishes; whether it is empty decides if emptyView is shown.
     */
    private List<AppGroup> appGroups = new ArrayList<>();

    /**
     * Package names from the stored plugin list, read in loadData; used both for grouping and to
     * tell whether the selection has changed.
     */
    private Set<String> clonedPackages = new HashSet<>();

    /**
     * Maps package name to app, rebuilt by each loadApps and cleared in onDestroy.
     */
    private Map<String, AppInfo> appMap = new HashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CloneAppActivity.class));
    }

    /**
     * Null or empty keys from the sort bar are ignored; other keys are mapped through the adapter
     * before the list scrolls by them.
     */
    private void onSortKeySelected(String key) {
        if (!TextUtils.isEmpty(key)) {
            this.recyclerView.setSortKey(this.sortAdapter.keyFor(key));
        }
    }

    /**
     * Everything read from the stores is snapshotted on the main thread, and only the merge runs
     * on the pool. Setting cloning first stops onAppsLoaded from closing the progress dialog.
     */
    private void applySelection() {
        final List<AppInfo> items = this.sortAdapter.getItems();
        showLoading(getString(R.string.clone_applying));
        this.cloning = true;
        final Set<String> pluginPackages = new HashSet<>();
        MutableLiveData<ArrayList<com.quaredex.sup.model.AppInfo>> pluginData = new MutableLiveData<>();
        // The value is read right after this call, so this relies on loadCachedList setting it
        // before it returns.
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

    /**
     * Runs on the main thread after loadApps. The isFinishing guard skips UI work once the screen
     * is closing.
     */
    private void onAppsLoaded() {
        if (!isFinishing()) {
            if (!this.cloning) {
                dismissLoading();
            }
            if (this.appGroups.isEmpty()) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
            this.sortAdapter.setGroups(this.appGroups);
            List<AppInfo> items = this.sortAdapter.getItems();
            // Passes the adapter's item count and the installed count, for example "4" and "37"
            // when 4 of 37 apps are listed as selected.
            this.countView.setText(getString(R.string.clone_count, String.valueOf(items.size()), String.valueOf(this.installedApps.size())));
            // The button starts disabled, and onSelectionChanged enables it once the selection
            // differs from the stored set.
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
    private void syncClonedApps(List<AppInfo> selectedApps, ArrayList<AppEntry> entries, Set<String> keptPackages, Set<String> pluginPackages) {
        // Example: stored {a,b}, kept {a}, selected {c}. Entry a stays because it is kept, and b
        // is dropped. c is appended, so [a,c] is saved.
        final ArrayList<AppEntry> savedEntries = new ArrayList<>();
        HashSet<String> selectedPackages = new HashSet<>();
        for (AppInfo appInfo : selectedApps) {
            selectedPackages.add(appInfo.packageName);
        }
        // First pass: a stored entry survives if it is in the kept set or still selected.
        // Otherwise it is left out, a message is posted, and its package goes to enqueueIcon.
        for (final AppEntry appEntry : entries) {
            String packageName = appEntry.packageName;
            if (keptPackages.contains(packageName)) {
                savedEntries.add(appEntry);
            } else if (selectedPackages.contains(packageName)) {
                savedEntries.add(appEntry);
            } else {
                // The dialog can only be touched on the main thread, so the message is posted
                // rather than shown from this pool thread.
                MainApp.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showEntryMessage(appEntry);
                    }
                });
                ClientCore.getInstance().enqueueIcon(0, appEntry.packageName, 0);
            }
        }
        for (AppInfo appInfo : selectedApps) {
            final String packageName = appInfo.packageName;
            // Empty names and plugin-store packages are skipped, so they never get a new entry
            // here.
            if (!TextUtils.isEmpty(packageName) && !pluginPackages.contains(packageName)) {
                // cacheIcon runs only when hasIcon reports false, so a package that already has
                // one is not redone.
                if (!ClientCore.getInstance().hasIcon(packageName)) {
                    MainApp.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showPackageMessage(packageName);
                        }
                    });
                    ClientCore.getInstance().cacheIcon(0, packageName, 0);
                }
                AppEntry newEntry = new AppEntry(appInfo.name, appInfo.packageName, "", null, LoadSource.FROM_LOCAL, true, StringDecoder.decode(new byte[]{}, new byte[]{}), 0, "", "");
                // A linear scan of the saved list, so an app kept in the first pass is not added a
                // second time; newEntry is simply discarded in that case.
                Iterator<AppEntry> savedIterator = savedEntries.iterator();
                boolean alreadySaved = false;
                while (true) {
                    if (savedIterator.hasNext()) {
                        if (TextUtils.equals(savedIterator.next().packageName, packageName)) {
                            alreadySaved = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!alreadySaved) {
                    savedEntries.add(newEntry);
                }
            }
        }
        PluginListStore.savePluginList(savedEntries);
        // finishCloning runs 2000 ms after the save, leaving the last progress message on screen
        // for that time; it checks isFinishing itself.
        MainApp.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCloning();
            }
        }, 2000L);
    }

    /** Loads and groups the installed apps off the main thread. */
    private void loadApps(Set<String> excludedPackages) {
        // Runs on a pool thread and writes fields that onAppsLoaded reads. Both lists are filtered
        // by the same excluded set.
        this.installedApps = InstalledAppManager.getInstance().loadInstalledApps(excludedPackages);
        this.recentApps = RecentAppsCache.getInstance().loadRecentApps(excludedPackages);
        // clonedPackages must already be filled, which loadData does before starting this thread.
        this.appGroups = InstalledAppManager.getInstance().sortAndGroup(this.installedApps, this.clonedPackages, this.recentApps);
        this.appMap.clear();
        for (AppGroup group : this.appGroups) {
            for (int i = 0; i < group.size(); i++) {
                AppInfo app = group.getApp(i);
                // Null slots in a group are skipped and do not enter appMap.
                if (app != null) {
                    this.appMap.put(app.getPackageName(), app);
                }
            }
        }
        // Posting to the main thread is what hands the new lists over to the UI.
        MainApp.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                onAppsLoaded();
            }
        });
    }

    private void finishCloning() {
        if (!isFinishing()) {
            // Subscribers get a plain BaseModel as the signal. The dialog is dismissed before
            // finish so it does not outlive the window.
            org.greenrobot.eventbus.EventBus.getDefault().post(new BaseModel());
            dismissLoading();
            finish();
        }
    }

    private void initViews() {
        this.recyclerView = findViewById(R.id.clone_list);
        this.iconView = findViewById(R.id.clone_icon);
        this.cloneButton = findViewById(R.id.clone_button);
        this.countView = findViewById(R.id.clone_count);
        this.emptyView = findViewById(R.id.clone_empty);
        // Shows "0" of "0" until the first load completes.
        this.countView.setText(getString(R.string.clone_count, String.valueOf(0), String.valueOf(0)));
        // The column count of 3 must match the full-row span returned below and the last argument
        // of the spacing decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers span the whole row
                return CloneAppActivity.this.sortAdapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        this.recyclerView.setOnSortKeySelectedListener(key -> onSortKeySelected(key));
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(60.0f, this), AppUtils.dpToPx(16.0f, this), 3));
        // The span lookup reads sortAdapter only at layout time, so creating the adapter after
        // registering the lookup is fine.
        this.sortAdapter = new AppListAdapter(null);
        this.sortAdapter.setSelectionListener(this);
        this.recyclerView.setSortAdapter(this.sortAdapter);
        this.cloneButton.setOnClickListener(this);
        findViewById(R.id.clone_back).setOnClickListener(this);
        this.iconView.setOnClickListener(this);
        // Called last so the views and adapter exist before any loading result arrives.
        loadData();
    }

    private void loadData() {
        showLoading(getString(R.string.clone_loading));
        // Apps from the cached plugin store and from PackageHelper.packages are excluded from the
        // grid.
        final HashSet<String> excludedPackages = new HashSet<>();
        MutableLiveData<ArrayList<com.quaredex.sup.model.AppInfo>> pluginData = new MutableLiveData<>();
        RemotePluginStore.loadCachedList(pluginData);
        for (com.quaredex.sup.model.AppInfo pluginInfo : pluginData.getValue()) {
            excludedPackages.add(pluginInfo.packageName);
        }
        for (String packageName : PackageHelper.packages) {
            excludedPackages.add(packageName);
        }
        // clonedPackages is added to, never cleared, so it assumes loadData runs once per
        // activity.
        for (AppEntry appEntry : PluginListStore.getPluginList()) {
            this.clonedPackages.add(appEntry.packageName);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadApps(excludedPackages);
            }
        });
    }

    /**
     * The dialog is created once, lazily, and is not cancelable, so back and outside touches
     * cannot close it during work. Later calls only replace the text and show it again.
     */
    private void showLoading(String message) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        }
        this.loadingDialog.setMessage(message);
        this.loadingDialog.show();
    }

    private void showPackageMessage(String packageName) {
        showLoading(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), packageName));
    }

    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onSelectionChanged(AppInfo app, int position, int count) {
        // The selection is rebuilt from the adapter each time rather than tracked from the
        // callback arguments.
        List<AppInfo> items = this.sortAdapter.getItems();
        HashSet<String> selectedPackages = new HashSet<>();
        for (AppInfo item : items) {
            selectedPackages.add(item.packageName);
        }
        // The button is disabled only when the two sets are equal. Stored {a,b}: selected {a,b}
        // disables it, {a} enables it since b is missing, and {a,b,c} enables it since the sizes
        // differ. Both empty leaves the loop at once with the flag true, which disables it.
        boolean allClonedSelected = false;
        Iterator<String> clonedIterator = this.clonedPackages.iterator();
        while (true) {
            if (!clonedIterator.hasNext()) {
                allClonedSelected = true;
                break;
            } else if (!selectedPackages.contains(clonedIterator.next())) {
                break;
            }
        }
        if (!allClonedSelected || selectedPackages.size() != this.clonedPackages.size()) {
            this.cloneButton.setEnabled(true);
        } else {
            this.cloneButton.setEnabled(false);
        }
        this.countView.setText(getString(R.string.clone_count, String.valueOf(items.size()), String.valueOf(this.installedApps.size())));
        // Rebinds every cell so selection marks redraw.
        this.sortAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The clone button starts applying the selection; the back control acts like the system
        // back key.
        if (id == R.id.clone_button) {
            applySelection();
        } else if (id == R.id.clone_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone_app);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.appMap.clear();
        // Dismissed here so a showing dialog does not remain attached to a destroyed activity.
        dismissLoading();
    }
}
