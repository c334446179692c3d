/*
 * Builds the installed-plugin list shown to the user from two sources: entries saved as JSON in
 * NativeKeyValueStore and package names from a remote config set. A saved entry is kept only when
 * its icon is cached and its package is installed. Icons of uninstalled packages are removed, and
 * config packages that are installed but lack an icon start an icon load and are skipped until a
 * later call. loadPluginList also leaves out packages already known from RemotePluginStore's
 * cached list or PackageHelper.packages, and delivers the list through LiveData. getPluginList
 * returns a similar list directly. addPlugin and savePluginList maintain the stored JSON that both
 * readers parse.
 */
package com.quaredex.sup.pluginstore;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.aimline.pro.client.bridge.PackageIconCache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.appinfo.PrefKeys;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.AppInfo;
import com.quaredex.sup.model.AppListResponse;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.plugin.apps.PackageHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PluginListStore {
    private static final String tag = StringDecoder.decode(new byte[] { 14, 45, 11, -21, 67, -120, 121, -4, 118, -111, 46, -21, 85, -105, 100, -36, 112, -111, 66, -54, 85, -106, 122, -24, 38, -120, 47, -1, 62 }, new byte[] { 88, -101, 79, -97, 18, -93, 30, -73 });

    /**
     * The result has config plugins at the front, followed by saved entries that pass the filters.
     */
    public static void loadPluginList(MutableLiveData<ArrayList<AppEntry>> loadDataCall) {
        // 获取当前保存的插件列表数据
        String savedData = NativeKeyValueStore.getString(PrefKeys.pluginList, "");
        final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{}) + savedData;

        // 创建已存在包名集合（来自两个数据源）
        Set<String> existingPackages = new HashSet<>();
        MutableLiveData<ArrayList<AppInfo>> pluginDetailCall = new MutableLiveData<>();

        // The value is read right after this call, so the loop depends on loadCachedList setting
        // it synchronously.
        RemotePluginStore.loadCachedList(pluginDetailCall);
        for (AppInfo info : pluginDetailCall.getValue()) {
            existingPackages.add(info.packageName);
        }
        // 添加包映射中的所有包名
        for (String pkg : PackageHelper.packages) {
            existingPackages.add(pkg);
        }

        ArrayList<AppEntry> resultList = new ArrayList<>();
        Set<String> addedPackages = new HashSet<>();

        // 解析保存的插件列表数据
        if (!TextUtils.isEmpty(savedData)) {
            Type type = new TypeToken<AppListResponse>() {
            }.getType();
            AppListResponse response = null;

            try {
                response = new Gson().fromJson(savedData, type);
            } catch (JsonSyntaxException e) {
                String errorTag = StringDecoder.decode(new byte[] { -126, -86, 19, 100, 48, 15, 15, -8, -60, -65, 28, 57, 81, 46, 58, -63, -127, -122, 100, 56, 41, 54, 35, -57, -11, -77 }, new byte[] { 99, -38, -32, -99, -57, -106, -29, -119 });
            }

            // A parse failure leaves response null, and then only config plugins can appear in the
            // result.
            if (response != null && response.apps.size() != 0) {
                for (AppEntry entry : response.apps) {
                    // 跳过已存在的包
                    if (existingPackages.contains(entry.packageName)) continue;

                    // 检查本地图标缓存
                    if (PackageIconCache.getDispatcher().hasIcon(entry.packageName)) {
                        // 检查包是否已安装
                        if (AppUtils.isPackageInstalled(MainApp.getInstance(), entry.packageName)) {
                            // Duplicate package names among saved entries are not checked here.
                            // addedPackages only stops config plugins from repeating saved ones.
                            resultList.add(entry);
                            addedPackages.add(entry.packageName); // 记录已添加的包
                        } else {
                            // 未安装则清除图标缓存
                            PackageIconCache.getDispatcher().removeIcon(0, entry.packageName, 0);
                        }
                    }
                }
            }
        }

        // 添加配置中的插件
        Set<String> configPlugins = RemoteConfigManager.getInstance().getStringSet(
                StringDecoder.decode(new byte[] { -47, -86, -49, 9, 22, 99, 88, -86, -69, 34 },
                        new byte[] { -78, -57, -82, 76, 116, 6, 61, -47 })
        );

        // Config packages are not compared with existingPackages, only with packages already added
        // from the saved list.
        for (String pluginPackage : configPlugins) {
            // 获取包信息
            PackageInfo pkgInfo = AppUtils.getPackageInfo(MainApp.getInstance(), pluginPackage);
            // A null PackageInfo means the package is not installed, so nothing is added and no
            // icon is requested.
            if (pkgInfo == null) continue;

            // 获取应用名称
            PackageManager pm = MainApp.getInstance().getPackageManager();
            CharSequence labelSeq = pkgInfo.applicationInfo.loadLabel(pm);
            String appName = labelSeq != null ? labelSeq.toString() : "";

            // 检查图标缓存
            if (!PackageIconCache.getDispatcher().hasIcon(pluginPackage)) {
                PackageIconCache.getDispatcher().loadIcon(0, pluginPackage, 0);
                // The icon load is only started here. The package can appear on a later call once
                // its icon is cached.
                continue;
            }

            // 避免重复添加
            if (!addedPackages.contains(pluginPackage)) {
                AppEntry pluginEntry = new AppEntry(
                        appName,
                        pluginPackage,
                        "",
                        null,
                        LoadSource.FROM_LOCAL,
                        true,
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        0,
                        "",
                        ""
                );
                // Each insertion goes to index 0, so config plugins come before saved entries, in
                // the reverse of the set's iteration order.
                resultList.add(0, pluginEntry);
            }
        }

        // 通过回调返回结果
        loadDataCall.setValue(resultList);
    }

    /**
     * Entries without a package name are ignored. A package name already in the stored list leaves
     * storage unchanged, and the existing entry is not updated.
     */
    public static void addPlugin(AppEntry appEntry) {
        if (appEntry == null || TextUtils.isEmpty(appEntry.packageName)) {
            return;
        }

        // 获取当前保存的插件列表
        AppListResponse saved = null;
        try {
            saved = new Gson().fromJson(NativeKeyValueStore.getString(PrefKeys.pluginList, ""), AppListResponse.class);
        } catch (JsonSyntaxException e) {
        }
        // A missing or malformed stored value starts a new list, which is then saved with only
        // this entry.
        ArrayList<AppEntry> pluginList = saved != null ? saved.apps : new ArrayList<>();
        boolean found = false;

        // 检查是否已存在
        for (AppEntry entry : pluginList) {
            if (TextUtils.equals(entry.packageName, appEntry.packageName)) {
                found = true;
                break;
            }
        }

        // 不存在则添加并保存
        if (!found) {
            pluginList.add(appEntry);
            // The whole list is serialized again, replacing the previous stored value.
            savePluginList(pluginList);
        }
    }

    /**
     * 获取完整的插件列表（包含所有符合条件的插件）
     */
    public static ArrayList<AppEntry> getPluginList() {
        // 获取保存的数据
        String savedData = NativeKeyValueStore.getString(PrefKeys.pluginList, "");
        // Unlike loadPluginList, this does not exclude RemotePluginStore or PackageHelper
        // packages.
        final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{}) + savedData;

        ArrayList<AppEntry> resultList = new ArrayList<>();
        Set<String> addedPackages = new HashSet<>();

        // 解析保存的数据
        if (!TextUtils.isEmpty(savedData)) {
            Type type = new TypeToken<AppListResponse>() {
            }.getType();
            AppListResponse response = null;

            try {
                response = new Gson().fromJson(savedData, type);
            } catch (JsonSyntaxException e) {
                String errorTag = StringDecoder.decode(new byte[]{87, 104, -36, -67, -111, 35, -50, 26, -27, -67, 74, 67, 22, 57, 93, 54, 9, 47, 45, -65, -20, 45, 44, -48, 109, -87}, new byte[]{51, 71, -70, -49, -19, 91, -80, 94});
            }

            if (response != null && !response.apps.isEmpty()) {
                for (AppEntry entry : response.apps) {
                    // 检查图标缓存
                    if (PackageIconCache.getDispatcher().hasIcon(entry.packageName)) {
                        // 检查包是否已安装
                        if (AppUtils.isPackageInstalled(MainApp.getInstance(), entry.packageName)) {
                            // Repeated package names in the saved data are collapsed to their
                            // first occurrence.
                            if (!addedPackages.contains(entry.packageName)) {
                                resultList.add(entry);
                                addedPackages.add(entry.packageName);
                            }

                        } else {
                            // 未安装则清除图标缓存
                            PackageIconCache.getDispatcher().removeIcon(0, entry.packageName, 0);
                        }
                    }
                }
            }
        }

        // 添加配置中的插件
        Set<String> configPlugins = RemoteConfigManager.getInstance().getStringSet(
                StringDecoder.decode(new byte[]{23, -37, 58, 42, 60, 80, -35, 27, 122, 93}, new byte[]{121, -66, 76, 66, 17, 40, -76, 119})
        );

        for (String pluginPackage : configPlugins) {
            // 获取包信息
            PackageInfo pkgInfo = AppUtils.getPackageInfo(MainApp.getInstance(), pluginPackage);
            // Uninstalled config packages are skipped before any icon work.
            if (pkgInfo == null) continue;

            // 检查图标缓存
            if (!PackageIconCache.getDispatcher().hasIcon(pluginPackage)) {
                PackageIconCache.getDispatcher().loadIcon(0, pluginPackage, 0);
                continue;
            }

            // 避免重复添加
            if (!addedPackages.contains(pluginPackage)) {
                // The app label is loaded only for entries that are actually added. A null label
                // becomes an empty name.
                PackageManager pm = MainApp.getInstance().getPackageManager();
                CharSequence labelSeq = pkgInfo.applicationInfo.loadLabel(pm);
                String appName = labelSeq != null ? labelSeq.toString() : "";

                AppEntry pluginEntry = new AppEntry(
                        appName,
                        pluginPackage,
                        "",
                        null,
                        LoadSource.FROM_LOCAL,
                        true,
                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                        0,
                        "",
                        ""
                );
                // As in loadPluginList, config plugins are put at the front in reverse iteration
                // order.
                resultList.add(0, pluginEntry);
            }
        }

        return resultList;
    }

    /**
     * 保存插件列表
     */
    public static void savePluginList(ArrayList<AppEntry> fullList) {
        // 创建响应对象并设置插件列表
        AppListResponse response = new AppListResponse();
        // The caller's list becomes the stored content as is, with no filtering or duplicate
        // removal.
        response.apps = fullList;

        // 序列化并存储到本地
        String json = new Gson().toJson(response);
        // Overwrites the single pluginList key that loadPluginList, getPluginList and addPlugin
        // all read.
        NativeKeyValueStore.putString(PrefKeys.pluginList, json);
    }
}
