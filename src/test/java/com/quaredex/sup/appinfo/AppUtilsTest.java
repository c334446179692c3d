/*
 * Checks the AppUtils calls the screens use: package lookups, app icons, dp-to-pixel conversion
 * and the prompt that offers the first installed app from a remote-config list. The prompt test
 * builds a clone screen, changes the list through the remote-config defaults, and follows the
 * dialog's positive button to the activity it starts for a result.
 */
package com.quaredex.sup.appinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.clone.activity.CloneAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AppUtilsTest {
    private Activity activity;
    private boolean shown;

    @Test
    public void packageCallsTheScreensUse() {
        Context context = MainApp.getInstance();
        TestSupport.install("p.inst", "Inst");
        assertTrue(AppUtils.isPackageInstalled(context, "p.inst"));
        assertFalse(AppUtils.isPackageInstalled(context, "p.none"));
        // A null context gives null instead of throwing.
        assertNull(AppUtils.getPackageInfo(null, ""));
        assertNotNull(AppUtils.getAppIcon(context, "p.inst"));
        assertNull(AppUtils.getAppIcon(context, "p.none"));
        assertEquals(30, AppUtils.dpToPx(20, context));
    }

    // the package list is a hidden remote-config key: set as key ""
    private boolean prompt(String packages) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("", packages));
        // Dialogs need the main thread, so the call runs there and its result is passed out
        // through the field.
        TestSupport.onMain(() -> shown = AppUtils.showAppPrompt(activity));
        return shown;
    }

    @Test
    public void promptForTheFirstInstalledListedAppStartsItsIntent() {
        TestSupport.install("p.inst", "Inst");
        TestSupport.onMain(() -> activity = Robolectric.buildActivity(CloneAppActivity.class).setup().get());
        // No listed package is installed, so no dialog is built and the call returns false.
        assertFalse(prompt("[\"p.none\"]"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the specially checked package (a hidden name, read "") is not installed either
        assertTrue(prompt("[\"p.none\",\"\",\"p.inst\"]"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed with back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        TestSupport.onMain(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppUtils.REQUEST_CODE_FILE, started.requestCode);
        // The started intent's data holds the chosen package as its scheme-specific part, and it
        // is started with REQUEST_CODE_FILE.
        assertEquals("p.inst", started.intent.getData().getSchemeSpecificPart());
    }
}
