/*
 * Maps a fixed list of known package names, held in packages, to display labels, icons, a stored
 * selection and substitute names. Most methods first ask isKnownPackage, and anything unknown goes
 * back to the caller unchanged or as the caller's fallback. resolvePackageName swaps a known name
 * for a value read from NativeKeyValueStore, and getResolvedAppLabel and getAppIcon use that
 * resolved name. Labels come from the installed app's PackageManager label when there is one, then
 * from a built-in name table, then from the fallback. buildAppList walks packages in order and
 * builds one AppItem per entry, flagging the stored selection.
 */
package com.quaredex.sup.plugin.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.plugin.apps.model.AppItem;

import java.util.ArrayList;

/**
 * 应用包映射表。
 *
 * 负责：已知包名解析（canonicalName, resolvePackageName, mapPackageAlias, isKnownPackage）、
 * 应用显示信息（getResolvedAppLabel, getAppIcon）、应用列表构建（buildAppList）、
 * 当前选中索引查找（findCurrentIndex）。
 */
public class PackageHelper {

    /**
     * Ordered known names: this order fixes the indices findCurrentIndex returns and the item
     * order of buildAppList. The field is public and non-final, and every method reads it at call
     * time, so replacing it changes all lookups at once.
     */
    public static String[] packages = {};

    /**
     * 包名规范化映射，未匹配时返回空字符串。
     */
    public static String canonicalName(String packageName) {
        // Fixed names are tested in order and the first match wins; TextUtils.equals accepts a
        // null packageName without throwing.
        if (TextUtils.equals(packageName,
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        if (TextUtils.equals(packageName,
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        if (TextUtils.equals(packageName,
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        if (TextUtils.equals(packageName,
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        if (TextUtils.equals(packageName,
                StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        // No match yields an empty string rather than null, so callers can test the result with
        // TextUtils.isEmpty.
        return "";
    }

    /**
     * 解析应用显示名称：先解析别名，已安装时取应用标签，否则取已知应用名称；都没有时返回 fallback。
     */
    public static String getResolvedAppLabel(String packageName, String fallback) {
        // The alias is resolved first, so the label belongs to the stored name and not necessarily
        // to the name passed in.
        String resolvedName = resolvePackageName(packageName);
        // Known-ness is checked on the resolved name; if the stored value is not in packages, the
        // fallback is returned without any lookup.
        if (isKnownPackage(resolvedName)) {
            String label = "";
            // An installed app's own label takes priority, so the built-in names below apply only
            // when the package is not installed.
            if (AppUtils.isPackageInstalled(MainApp.getInstance(), resolvedName)) {
                try {
                    // getPackageInfo can still throw NameNotFoundException if the package is
                    // removed after the install check; the catch leaves label empty so the
                    // fallback is used.
                    ApplicationInfo applicationInfo = MainApp.getInstance().getPackageManager().getPackageInfo(resolvedName, 0).applicationInfo;
                    // loadLabel runs twice; this first call only guards the toString on the
                    // second.
                    if (applicationInfo.loadLabel(MainApp.getInstance().getPackageManager()) != null) {
                        label = applicationInfo.loadLabel(MainApp.getInstance().getPackageManager()).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 包不存在时保留空标签
                }
            } else if (TextUtils.equals(resolvedName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (TextUtils.equals(resolvedName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (TextUtils.equals(resolvedName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{},
                        new byte[]{});
            } else if (TextUtils.equals(resolvedName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{},
                        new byte[]{});
            } else if (TextUtils.equals(resolvedName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            // An empty label, meaning no installed label and no table match, falls through to the
            // fallback.
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        }
        return fallback;
    }

    /**
     * 查找已存储的选中包名在已知列表中的索引，未找到时返回列表长度。
     */
    public static int findCurrentIndex() {
        // The selection is read from NativeKeyValueStore under a fixed key with a default value.
        String selected = NativeKeyValueStore.getString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        int index = 0;
        for (String name : packages) {
            if (TextUtils.equals(selected, name)) {
                return index;
            }
            index++;
        }
        // When nothing matches, the loop ends with index equal to packages.length, one past the
        // last valid index; with three entries and no match it returns 3, so callers must
        // bound-check before indexing.
        return index;
    }

    /**
     * 判断包名是否在已知列表中。
     */
    public static boolean isKnownPackage(String packageName) {
        // Linear scan that stops at the first equal entry; duplicates do not change the result.
        for (String name : packages) {
            if (TextUtils.equals(packageName, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取应用图标：已安装时取应用图标，否则取资源图标；都没有时返回 fallback。
     */
    public static Drawable getAppIcon(String packageName, Drawable fallback) {
        // The same alias-then-known sequence as getResolvedAppLabel, so both describe the same
        // resolved package.
        String resolvedName = resolvePackageName(packageName);
        if (isKnownPackage(resolvedName)) {
            Drawable icon = null;
            if (AppUtils.isPackageInstalled(MainApp.getInstance(), resolvedName)) {
                icon = AppUtils.getAppIcon(MainApp.getInstance(), resolvedName);
            }
            // Reached when the app is not installed or AppUtils.getAppIcon gave null; the asset
            // drawable is keyed by the resolved name.
            if (icon == null) {
                icon = AppUtils.loadAssetDrawable(MainApp.getInstance(), resolvedName);
            }
            if (icon != null) {
                return icon;
            }
        }
        return fallback;
    }

    /**
     * 解析包名别名：已知包名时从 NativeKeyValueStore 读取存储的包名。
     */
    public static String resolvePackageName(String packageName) {
        // Every known name maps to the same single stored value; resolution is one step only, so
        // the stored value is not itself resolved again.
        return isKnownPackage(packageName)
                ? NativeKeyValueStore.getString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{})) : packageName;
    }

    /**
     * 映射包名别名：已知包名时返回固定值。
     */
    public static String mapPackageAlias(String packageName) {
        // Every known name collapses to one fixed value, and unknown names pass through as given.
        return isKnownPackage(packageName)
                ? StringDecoder.decode(new byte[]{}, new byte[]{}) : packageName;
    }

    /**
     * 构建已知应用列表，已安装的应用补充标签、版本名和 ApplicationInfo。
     */
    public static ArrayList<AppItem> buildAppList(Context context) {
        ArrayList<AppItem> list = new ArrayList<>();
        // Read once before the loop, so every item is compared against the same selection.
        String selected = NativeKeyValueStore.getString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        for (String packageName : packages) {
            AppItem item = new AppItem();
            // Uses the raw name without alias resolution and falls back to the package name
            // itself; an installed app's label may overwrite it below.
            item.label = getLabelWithFallback(packageName, packageName);
            item.packageName = packageName;
            // An empty selection flags nothing; if packages held duplicates, each equal entry
            // would be flagged.
            if (!TextUtils.isEmpty(selected) && TextUtils.equals(selected, packageName)) {
                item.selected = true;
            }
            // Uses the supplied context rather than MainApp, unlike the label and icon helpers.
            if (AppUtils.isPackageInstalled(context, packageName)) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if (applicationInfo.loadLabel(context.getPackageManager()) != null) {
                        item.label = applicationInfo.loadLabel(context.getPackageManager()).toString();
                    }
                    // An empty versionName is skipped, so the item keeps whatever default AppItem
                    // gives it.
                    if (!TextUtils.isEmpty(packageInfo.versionName)) {
                        item.versionName = packageInfo.versionName;
                    }
                    // applicationInfo is set only for installed packages, which lets callers tell
                    // installed items from uninstalled ones.
                    item.applicationInfo = applicationInfo;
                } catch (PackageManager.NameNotFoundException e) {
                    // 包不存在时保留默认信息
                }
            }
            list.add(item);
        }
        return list;
    }

    /**
     * 获取已知包名的显示标签（不解析别名）：已安装时取应用标签，否则取已知应用名称；都没有时返回 fallback。
     */
    public static String getLabelWithFallback(String packageName, String fallback) {
        // Same steps as getResolvedAppLabel but without resolvePackageName, so the name given is
        // checked and labelled directly.
        if (isKnownPackage(packageName)) {
            String label = "";
            if (AppUtils.isPackageInstalled(MainApp.getInstance(), packageName)) {
                try {
                    ApplicationInfo applicationInfo = MainApp.getInstance().getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
                    if (applicationInfo.loadLabel(MainApp.getInstance().getPackageManager()) != null) {
                        label = applicationInfo.loadLabel(MainApp.getInstance().getPackageManager()).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 包不存在时保留空标签
                }
            } else if (TextUtils.equals(packageName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (TextUtils.equals(packageName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (TextUtils.equals(packageName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{},
                        new byte[]{});
            } else if (TextUtils.equals(packageName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{},
                        new byte[]{});
            } else if (TextUtils.equals(packageName,
                    StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                label = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            if (!TextUtils.isEmpty(label)) {
                return label;
            }
        }
        return fallback;
    }

}
