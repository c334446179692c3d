package com.quaredex.sup.appinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;

import com.aimline.pro.client.bridge.PackageIconCache;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.plugin.apps.PackageHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ui.dialog.alert.core.ActionAlignment;
import ui.dialog.alert.core.ActionStyle;
import ui.dialog.alert.core.AlertDialogBuilder;
import ui.dialog.alert.core.DialogStyle;

public class AppUtils {
    public static final int REQUEST_CODE_FILE = 201;
    public static String pendingFilePath = "";

    public static boolean hasSplitApks(Context context, String pkg) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            return pi.splitNames != null && pi.splitNames.length > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true if the zip archive at the given path holds a non-directory entry whose name ends with the suffix.
     */
    private static boolean containsZipEntrySuffix(String zipPath, String suffix) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().endsWith(suffix)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    
    public static void shareApp(Context context) {
        try {
            Intent sendIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            sendIntent.setType(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            sendIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    context.getResources().getString(R.string.app_name));
            sendIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
            context.startActivity(Intent.createChooser(sendIntent,
                    StringDecoder.decode(new byte[]{}, new byte[]{})));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    public static void startFileIntent(Activity activity, String pkg) {
        startFileIntentForResult(activity, pkg, REQUEST_CODE_FILE);
    }

    /**
     * Starts an activity for the given package for a result; on failure tries a second intent for the same package.
     */
    public static void startFileIntentForResult(Activity activity, String pkg, int requestCode) {
        boolean ok = false;
        try {
            pendingFilePath = pkg;
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.setData(Uri.fromParts(StringDecoder.decode(new byte[]{},
                    new byte[]{}), pkg, null));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            activity.startActivityForResult(intent, requestCode);
            ok = true;
        } catch (Exception ignored) {
        }
        if (!ok) {
            try {
                Uri uri = Uri.fromParts(StringDecoder.decode(new byte[]{},
                                new byte[]{}),
                        pkg, null);
                activity.startActivityForResult(new Intent(StringDecoder.decode(new byte[]{},
                        new byte[]{}), uri), requestCode);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Releases resources, kills this app's processes and exits; if killing fails, opens an intent for this package first.
     */
    public static void exitApp(Context context) {
        try {
            PackageIconCache.getInstance().release();
        } catch (Exception ignored) {
        }
        try {
            ActivityStack.getInstance().finishAllActivities();
        } catch (Exception ignored) {
        }
        try {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
                try {
                    activityManager.killBackgroundProcesses(context.getPackageName());
                } catch (Exception ignored) {
                }
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid != myPid) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
                android.os.Process.killProcess(myPid);
            } catch (Throwable ignored) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                intent.setData(Uri.parse(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + context.getPackageName()));
                MainApp.getInstance().startActivity(intent);
            }
        } catch (Throwable ignored) {
        } finally {
            System.exit(0);
        }
    }

    /**
     * Opens a page for the package: first with a fixed target package, then with the given one, then without a target.
     */
    public static void openAppStore(Context context, String pkg, String storeKey, String url) {
        if (pkg.isEmpty()) {
            return;
        }
        if (PackageHelper.isKnownPackage(pkg)) {
            AppUtils.openUrl(PackageHelper.canonicalName(pkg), context);
            return;
        }
        Uri uri = (url.isEmpty() ?
                Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + pkg) :
                Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + url));
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setPackage(StringDecoder.decode(new byte[]{}, new byte[]{}));
            context.startActivity(intent);
        } catch (Exception fixedTargetFailure) {
            try {
                intent.setPackage(storeKey);
                context.startActivity(intent);
            } catch (Exception givenTargetFailure) {
                Uri fallbackUri = (url.isEmpty() ?
                        Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + pkg) :
                        Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + url
                                + StringDecoder.decode(new byte[]{}, new byte[]{})));
                Intent fallbackIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        fallbackUri);
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(fallbackIntent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    
    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    
    public static boolean isLanguageMatched() {
        String language = Locale.getDefault().getLanguage().toLowerCase();
        return language.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    
    public static Context getPackageContext(Context context, String packageName) {
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            StringDecoder.decode(new byte[]{}, new byte[]{});
            return null;
        }
    }

    
    public static int getSelfVersionCode() {
        Context context = MainApp.getInstance();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int version = -1;
        try {
            packageInfo = packageManager.getPackageInfo(MainApp.getInstance().getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }
        return version;
    }

    
    public static String getSelfVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null) {
            context = MainApp.getInstance();
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable ignored) {
            return null;
        }
    }

    
    public static int getVersionCode(String packageName) {
        Context context = MainApp.getInstance();
        PackageManager packageManager = context.getPackageManager();
        int version = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        }
        return version;
    }

    
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            PackageManager pckMan = context.getPackageManager();
            ApplicationInfo ai = pckMan.getApplicationInfo(packageName, 0);
            return pckMan.getApplicationIcon(ai);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Checks the base and split APKs of an installed package for an entry with a given suffix.
     */
    public static boolean hasEntryInApk(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            List<String> candidates = new ArrayList<>();
            if (appInfo.sourceDir != null) {
                candidates.add(appInfo.sourceDir);
            }
            if (appInfo.publicSourceDir != null && !appInfo.publicSourceDir.equals(appInfo.sourceDir)) {
                candidates.add(appInfo.publicSourceDir);
            }
            if (appInfo.splitSourceDirs != null) {
                for (String path : appInfo.splitSourceDirs) {
                    candidates.add(path);
                }
            }
            if (appInfo.splitPublicSourceDirs != null) {
                for (String path : appInfo.splitPublicSourceDirs) {
                    if (!candidates.contains(path)) {
                        candidates.add(path);
                    }
                }
            }
            for (String sourceDir : candidates) {
                if (containsZipEntrySuffix(sourceDir,
                        StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    
    public static ResolveInfo getLauncherActivity(String pkgName) {
        PackageInfo packageInfo = AppUtils.getPackageInfo(MainApp.getInstance(), pkgName);
        if (packageInfo == null) {
            return null;
        }
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        intent.addCategory(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        intent.setPackage(packageInfo.packageName);
        List<ResolveInfo> apps = MainApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (apps == null || apps.size() == 0) {
            return null;
        }
        return apps.iterator().next();
    }

    
    public static Drawable loadAssetDrawable(Context context, String fileName) {
        String assetPath = StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{});
        try (InputStream is = context.getAssets().open(assetPath)) {
            return Drawable.createFromStream(is, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    
    public static String readAssetText(Context context, String assetFileName) {
        try {
            return readStream(context.getAssets().open(assetFileName), true, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream line by line, optionally skipping lines that match a pattern and optionally keeping line breaks.
     */
    public static String readStream(InputStream in, Boolean keepLineBreaks, Boolean skipMatchingLines) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(in, StringDecoder.decode(new byte[]{}, new byte[]{}));
            br = new BufferedReader(isr);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                if (skipMatchingLines && line.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    continue;
                }
                sb.append(line);
                if (keepLineBreaks) {
                    sb.append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(isr);
            closeQuietly(br);
        }
        return null;
    }

    
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    public static void openUrl(String url, Context context) {
        try {
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    
    public static boolean isUtc8Timezone() {
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance();
        int offset = zone.getOffset(calendar.getTimeInMillis());
        // 8 hours in milliseconds
        return offset == 28800000;
    }

    
    public static void openFeedbackPage(Context context) {
        try {
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(RemoteConfigManager.getInstance().getString(PrefKeys.feedbackPageUrl)));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancelable dialog for the first installed package from the remote list;
     * one button starts the package intent, the other finishes the activity and exits.
     */
    public static boolean showAppPrompt(Activity activity) {
        try {
            for (String packageName : RemoteConfigManager.getInstance().getStringSet(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});
                PackageInfo packageInfo = AppUtils.getPackageInfo(MainApp.getInstance(), packageName);
                if (packageInfo != null && TextUtils.equals(packageName, StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    String file = (packageInfo.applicationInfo.publicSourceDir == null) ? packageInfo.applicationInfo.sourceDir : packageInfo.applicationInfo.publicSourceDir;
                    String hash = SignatureUtils.getPackageCertHash(file);
                    if (TextUtils.equals(StringDecoder.decode(new byte[]{}, new byte[]{}), hash)) {
                        packageInfo = null;
                    }
                }
                if (packageInfo != null) {
                    CharSequence label = packageInfo.applicationInfo.loadLabel(MainApp.getInstance().getPackageManager());
                    String appLabel = TextUtils.isEmpty(label) ? packageInfo.packageName : label.toString();
                    String message = String.format(RemoteConfigManager.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{})), appLabel);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setDialogStyle(DialogStyle.ALERT);
                    builder.setCancelable(false);
                    builder.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    builder.setMessage(Html.fromHtml(message));
                    builder.addButton(StringDecoder.decode(new byte[]{},
                                    new byte[]{}),
                            (MainApp.getInstance().getResources().getColor(R.color.gao_ya_yellow)),
                            (MainApp.getInstance().getResources().getColor(R.color.transparent)),
                            ActionStyle.POSITIVE, ActionAlignment.JUSTIFIED,
                            (dialog, which) -> {
                                dialog.dismiss();
                                AppUtils.startFileIntent(activity, packageName);
                            });
                    builder.addButton(StringDecoder.decode(new byte[]{},
                                    new byte[]{}),
                            (MainApp.getInstance().getResources().getColor(R.color.gao_ya_yellow)),
                            (MainApp.getInstance().getResources().getColor(R.color.gray)),
                            ActionStyle.POSITIVE, ActionAlignment.JUSTIFIED,
                            (dialog, which) -> {
                                dialog.dismiss();
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    activity.finish();
                                }
                                System.exit(0);
                            });
                    builder.show();
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    
}
