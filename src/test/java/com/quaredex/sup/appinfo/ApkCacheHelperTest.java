/*
 * Checks how ApkCacheHelper keeps a copy of the app's own APK in a cache folder and shares it.
 * prepareApkCache leaves a current copy and any other files alone, but when the copy's bytes no
 * longer match it clears the folder and copies again. shareApkToPackage sends the copy as a
 * content Uri to an installed package and runs its callback, or shows a toast and runs nothing
 * when the package is missing.
 */
package com.quaredex.sup.appinfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkCacheHelperTest {
    private final MainApp app = MainApp.getInstance();
    /**
     * The cache folder is the cache path joined with cacheDirName; the helper decides both.
     */
    private final File dir = new File(ApkCacheHelper.getCacheDirPath(app) + ApkCacheHelper.cacheDirName);
    private int completed;

    private File copy() {
        // Returns the single cached APK copy, skipping the "keep" marker the first test writes; it
        // fails when the folder holds more or fewer copies.
        File[] files = dir.listFiles((d, name) -> !name.equals("keep"));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void preparesCachedCopyOnceAndRenewsStaleOne() throws Exception {
        byte[] apk = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        // The copy is already present before any call here and matches the installed APK byte for
        // byte.
        assertArrayEquals(apk, Files.readAllBytes(copy().toPath()));
        File keep = new File(dir, "keep");
        Files.write(keep.toPath(), new byte[]{1});
        // With an unchanged copy this call does nothing, so the unrelated "keep" file stays.
        ApkCacheHelper.prepareApkCache(app);
        assertTrue(keep.exists());

        // Writing one byte makes the copy stale; the next call deletes the whole folder, "keep"
        // included, and copies the APK again.
        Files.write(copy().toPath(), new byte[]{2});
        ApkCacheHelper.prepareApkCache(app);
        assertFalse(keep.exists());
        assertArrayEquals(apk, Files.readAllBytes(copy().toPath()));
    }

    @Test
    public void sharesCopyToInstalledTargetOrToastsMissingOne() throws Exception {
        TestSupport.install("com.target.app", "Target");
        for (String pkg : new String[]{"com.other.viewer", "com.target.app"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ShareActivity";
            // the share action and type are hidden strings, read empty
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("").setType(""), info);
        }
        String copyName = copy().getName();

        // For an installed target the intent is addressed to it, its only extra is a content Uri
        // ending in the copy's file name, and the callback runs once.
        ApkCacheHelper.shareApkToPackage(app, "com.target.app", () -> completed++, "");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.target.app", sent.getPackage());
        Uri uri = (Uri) sent.getExtras().get(sent.getExtras().keySet().iterator().next());
        assertEquals("content", uri.getScheme());
        assertEquals(copyName, uri.getLastPathSegment());
        assertEquals(1, completed);

        ApkCacheHelper.shareApkToPackage(app, "com.absent.app", () -> completed++, "");
        // The toast is posted to the main looper, so it is read after idle().
        TestSupport.idle();
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still 1: a missing target does not run the callback and starts no activity.
        assertEquals(1, completed);
    }
}
