/*
 * Keeps a copy of the app's own installed APK in a subdirectory of the app cache and shares that
 * copy with one chosen installed app through a send intent. prepareApkCache compares the MD5 of
 * the installed APK with each cached file. Only when none matches does it clear the subdirectory,
 * copy the APK in under a name built from the package name and version code, and write a zip
 * comment into the first file listed. shareApkToPackage later renames the first cached file
 * according to a share tag, builds a URI for it and starts the first resolved activity that
 * matches the target package. Both paths use the cache directory plus cacheDirName, so
 * prepareApkCache has to run first; otherwise renameCachedApk finds nothing and sharing stops
 * silently.
 */
package com.quaredex.sup.appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;

import common.util.view.toast.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ApkCacheHelper {
    public static final String defaultKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Appended straight onto the cache directory path with no separator added, so it names a
     * subdirectory only if it begins with one.
     */
    public static final String cacheDirName = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String unusedLabel = StringDecoder.decode(new byte[]{}, new byte[]{});


    /**
     * Returns true when any file in the cache subdirectory has the same MD5 as the installed APK.
     * A missing directory counts as no cache.
     */
    private static boolean isCachedApkPresent(String apkPath, String cacheDirPath) {
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            return false;
        }
        String originFileMD5Val = FileDigest.safeFileMd5ByPath(apkPath);
        String originMd5Msg = StringDecoder.decode(new byte[]{}, new byte[]{}) + originFileMD5Val;
        final File[] files = cacheDir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and that is
        // treated as no cached copy.
        if(files == null) return false;
        for (File cachedFile : files) {
            String cachedFileMd5 = FileDigest.safeFileMd5(cachedFile);
            String cachedMd5Msg = StringDecoder.decode(new byte[]{}, new byte[]{}) + cachedFileMd5;
            if (cachedFileMd5.equals(originFileMD5Val)) {
                String matchMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + cachedFileMd5 + StringDecoder.decode(new byte[]{}, new byte[]{});
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the last segment after splitting the package name, then appends the version code
     * and a fixed ending. For parts a, b, c and version code 12 the result is separator + "c12" +
     * ending. The leading separator lets the caller concatenate it directly onto the directory
     * path.
     */
    private static String buildApkFileName(Context context) {
        String originPkgName = context.getPackageName();
        String[] nameParts = originPkgName.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return File.separator + nameParts[nameParts.length - 1] + getVersionCode(context) + StringDecoder.decode(new byte[]{}, new byte[]{});
    }


    /**
     * Throws NullPointerException when either argument is null. On API 24 and up it asks
     * FileProvider for a content URI, whose authority is the package name plus a fixed ending;
     * that authority must match a provider declared for this package. Older releases get a plain
     * file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{});

            return FileProvider.getUriForFile(context.getApplicationContext(), authority,
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Builds the URI from a fixed prefix and the installed APK's sourceDir. If the package lookup
     * fails, the path stays null and string concatenation appends the text "null".
     */
    private static Uri getApkSourceUri(Context context) {
        String apkSourceDirPath = null;
        try {
            apkSourceDirPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Uri.parse(StringDecoder.decode(new byte[]{}, new byte[]{}) + apkSourceDirPath);

    }

    /**
     * Deletes plain files and recurses into directories, but never deletes a directory itself, so
     * emptied subdirectories and the top directory remain.
     */
    private static void deleteRecursively(File target) {
        if (target.isDirectory()) {
            for (File child : target.listFiles())
            {
                deleteRecursively(child);
                String deletedMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + child.getAbsolutePath();
            }

        } else if (target.exists()) {
            target.delete();
        }
    }

    /**
     * Leaves the target directory holding only the new copy, which matters because prepareApkCache
     * and renameCachedApk both take files[0].
     */
    private static void copyApkToDir(String fromPath, String toSaveDir,Context context){
        try {
            File dirFile = new File(toSaveDir);
            if (!dirFile.exists()) {
                // mkdir creates only the last level, which is enough because its parent is the app
                // cache directory.
                dirFile.mkdir();
            } else {
                deleteRecursively(dirFile);
            }
            File toFile = new File(toSaveDir + buildApkFileName(context));
            try (OutputStream outStream = new FileOutputStream(toFile);
                 InputStream in = new BufferedInputStream(new FileInputStream(fromPath), 32 * 1024)) {
                byte[] buffer = new byte[128];
                int count;
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0 before then.
                while ((count = in.read(buffer)) > 0)
                {
                    outStream.write(buffer, 0, count);
                }
            }
        } catch (IOException ioE) {
            ioE.printStackTrace();
            // a partial copy is no cached APK
            deleteRecursively(new File(toSaveDir));
        }
    }



    /**
     * Returns 0 when the package lookup fails, so the copy's file name then carries 0 as its
     * version.
     */
    private static int getVersionCode(Context context){
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Renames the first listed file to a name chosen by resolveSuffix. Returns the renamed file on
     * success, or the unrenamed file so sharing can still go on. Returns null when the
     * subdirectory is missing or empty. The listing order is not fixed, so this relies on
     * copyApkToDir having left a single file.
     */
    private static File renameCachedApk(Context context, String shareTag) {
        String path = context.getCacheDir().getAbsolutePath() + cacheDirName;
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        File oldFile = files[0];
        String newPath = path + File.separator + resolveSuffix(shareTag) + StringDecoder.decode(new byte[]{}, new byte[]{});
        File newFile = new File(newPath);
        boolean isRenameSuccess = oldFile.renameTo(newFile);
        String renameMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + isRenameSuccess;
        return isRenameSuccess ? newFile : oldFile;
    }

    // Maps the share tag to the name given to the shared APK file
    private static String resolveSuffix(String shareTag) {
        // Starts at 13, which only the last hash case leaves unchanged, so that tag selects name
        // 13.
        int index = 13;
        // Matches on hashCode first and then confirms with equals, because different strings can
        // share a hash. A hash hit that fails equals sets -1, as does any unknown tag.
        switch (shareTag.hashCode()) {
            case -2104053107:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            case -1732891216:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 2;
                    break;
                }
                index = -1;
                break;
            case -1661647474:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            case -1268744476:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 9;
                    break;
                }
                index = -1;
                break;
            case -1113462703:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 14;
                    break;
                }
                index = -1;
                break;
            case -973170956:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            case -649664519:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 8;
                    break;
                }
                index = -1;
                break;
            case -415995561:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 10;
                    break;
                }
                index = -1;
                break;
            case -305999328:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 11;
                    break;
                }
                index = -1;
                break;
            case 894846201:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            case 1159245494:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 1;
                    break;
                }
                index = -1;
                break;
            case 1310754116:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 12;
                    break;
                }
                index = -1;
                break;
            case 1584724328:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            case 1735523026:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case 1917713872:
                if (shareTag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        String suffix;
        // Turns the index into a file name, with -1 falling to the default name. For example, a
        // tag that hits case 1159245494 and passes equals gets index 1 and the name in case 1.
        switch (index) {
            case 0:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 1:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 2:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 3:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 4:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 5:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 6:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 7:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 8:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 9:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 10:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 11:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 12:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 13:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            case 14:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
            default:
                suffix = StringDecoder.decode(new byte[]{}, new byte[]{});
                break;
        }
        return suffix;
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Passes no callback and an empty tag. "".hashCode() is 0, which matches no case, so the file
     * gets resolveSuffix's default name.
     */
    public static void shareApk(Context context, String packageName) {
        ApkCacheHelper.shareApkToPackage(context, packageName, null, "");
    }

    /**
     * Returns silently on a null context and shows a toast when the target is not installed. Every
     * later failure, such as a null shareTag reaching hashCode or a missing provider, is caught
     * and only printed. The callback runs only after an activity was started.
     */
    public static void shareApkToPackage(Context context, String packageName, Callback completeAction, String shareTag) {
        if (context == null) {
            return;
        }
        if (!isPackageInstalled(context, packageName)) {
            ToastUtils.showToast(R.string.app_not_installed);
            return;
        }
        try {
            File file = renameCachedApk(context, shareTag);
            String cachedApkMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + (file != null && file.exists());
            if (file == null) {
                return;
            }
            Uri apkUri;
            // Below API 24 the intent points at the installed APK's source path rather than the
            // renamed cache copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = getFileUri(context, file);
            } else {
                apkUri = getApkSourceUri(context);
            }
            String apkUriMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + apkUri;
            Intent share = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            share.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), apkUri);
            share.setType(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // NEW_TASK is needed because the context may not be an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
            for (ResolveInfo info : resInfo) {
                // The first resolved activity whose lowercased package name or class name contains
                // packageName wins. setPackage then pins the intent to that package so no chooser
                // appears. If nothing matches, no activity starts and the callback is not called.
                if(info.activityInfo.packageName.toLowerCase().contains(packageName) ||
                        info.activityInfo.name.toLowerCase().contains(packageName)) {
                    share.setPackage(info.activityInfo.packageName);
                    context.startActivity(share);
                    if (completeAction != null) {
                        completeAction.onComplete();
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns false for a null or empty name or a null context. Otherwise a NameNotFoundException
     * from the package manager means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        if (context == null) {
            return false;
        }
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgInfo != null;
    }

    public static void prepareApkCache(Context context) {
        try {
            String originApkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            String cacheDirPath = getCacheDirPath(context) + cacheDirName;
            boolean isCachedApkValid = isCachedApkPresent(originApkPath, cacheDirPath);
            String cachedValidMsg = StringDecoder.decode(new byte[]{}, new byte[]{}) + isCachedApkValid;
            // A matching copy is kept as it is, so the copy and the zip comment happen only when
            // the cache is missing or its contents differ from the installed APK.
            if (isCachedApkValid) {
                return;
            }
            copyApkToDir(originApkPath, cacheDirPath,context);
            // After copyApkToDir, the only file left here is the fresh copy, so files[0] is the
            // file that receives the zip comment.
            File[] files = new File(cacheDirPath).listFiles();
            if(files != null && files.length > 0) {
                ZipCommentUtil.writeZipComment(files[0], StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Called by shareApkToPackage only after startActivity has run for a matching activity.
     */
    public interface Callback {
        void onComplete();
    }
}
