/*
 * Drives a page-by-page banner of reward items and grants quota when an ad plugin reports a
 * reward. bind stores the Banner, the Activity and an adapter over QuotaManager's shared tasks
 * list, then refreshBanner either configures the banner once or pushes refreshed data into it. A
 * click calls selectItem, which records the page index and launches the plugin with adListener.
 * Its reward callback looks up the item at that index, adds the allowance to that item's type and
 * shows a tip two seconds later. Its warning and close callbacks detach the listener and reset the
 * index to 0.
 */
package com.quaredex.sup.plugin.banner;

import android.app.Activity;
import android.view.View;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.ActivityStack;
import com.quaredex.sup.launcher.Listener;
import com.quaredex.sup.launcher.PluginLauncher;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.plugin.limits.PlayLimits;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.AlphaPageTransformer;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

public class BannerController {
    private static volatile BannerController instance;
    private Banner banner;
    private Activity activity;
    private ImageBannerAdapter adapter;
    /**
     * Index into QuotaManager.tasks of the last clicked page, not a task type; it keeps its value
     * until a warning or close callback resets it to 0.
     */
    int selectedIndex = 0;

    /**
     * Lazily creates the single controller with double-checked locking; the volatile field makes
     * the published instance visible to other threads.
     */
    public static BannerController getInstance() {
        if (instance == null) {
            synchronized (BannerController.class) {
                if (instance == null) {
                    instance = new BannerController();
                }
            }
        }
        return instance;
    }

    /**
     * Add the reward to the item's count and refresh the UI
     *
     * @param task
     */
    private void applyItem(final BannerItem task) {
        // Uses task.type, not the page index, as the count key, so the fifth page adds to type 6;
        // addCount caps the result at maxQuota and saves, which also posts an update event.
        QuotaManager.getInstance().addCount(task.type, PlayLimits.allowance());
        // Refresh
        View rootView = activity.findViewById(android.R.id.content);
        rootView.invalidate();
        rootView.requestLayout();
    }

    private void loadAd(){
        // Falls back to the topmost tracked activity when the bound one is missing or destroyed,
        // so the plugin is not launched against a dead activity.
        if (activity == null || activity.isDestroyed()) {
            activity = ActivityStack.getInstance().currentActivity();
        }
        PluginLauncher.getInstance().launchPlugin(StringDecoder.decode(new byte[]{}, new byte[]{}), activity, false, LoadSource.FROM_SERVER, adListener);
    }
    /**
     * One listener object is passed on every launch; it reads selectedIndex only when a reward
     * arrives.
     */
    Listener adListener = new Listener.EmptyListener() {

        @Override
        public void onToggle(boolean rewarded) {
            onRewardEarned();
        }

        @Override
        public void onWarning(int retryCount, String reason) {
            PluginLauncher.getInstance().removeListener(adListener);
            // Reset
            selectedIndex = 0;
        }

        @Override
        public void onClose() {
            PluginLauncher.getInstance().removeListener(adListener);
            // Reset
            selectedIndex = 0;
        }
    };

    /**
     * User has earned a reward, add count and show a toast
     */
    private void onRewardEarned() {
        // The item is fetched before posting, so the reward goes to the page selected when the
        // reward arrived even if selectedIndex is reset before the posted work runs.
        BannerItem task = QuotaManager.getInstance().tasks.get(selectedIndex);
        MainApp.getInstance().postOnMain(()-> {
            applyItem(task);
        });
        // The tip appears 2000 ms after posting, and its text formats the current allowance into a
        // decoded template.
        MainApp.getInstance().postDelayed(()-> {
            String alertText = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), PlayLimits.allowance());
            TipDialog.show(alertText, WaitDialog.TYPE.SUCCESS);

        }, 2000L);
    }

    /**
     * User clicked on banner to watch ad
     *
     * @param position
     */
    public void selectItem(int position) {
        // Remember selection and load ad
        this.selectedIndex = position;
        loadAd();
    }

    public void bind(Banner banner, Activity activity) {
        this.banner = banner;
        // The adapter wraps the same list object QuotaManager edits, so text changes made by
        // buildTasks show up after a notify.
        this.adapter = new ImageBannerAdapter(QuotaManager.getInstance().tasks);
        this.activity = activity;
        refreshBanner();
    }

    public void refreshBanner() {
        // Page to restore after new data is set; it stays 0 when the banner has no adapter yet.
        int currentItem = 0;
        if (this.banner.getAdapter() != null) {
            currentItem = this.banner.getCurrentItem();
        }
        // Clears and re-reads counts from the store; loadCounts always ends by building or
        // re-texting the task items.
        QuotaManager.getInstance().loadCounts(true);
        if (banner != null) {
            // First bind configures the banner once: no auto looping, gallery-style layout with
            // argument 10, alpha page transition and a circle indicator.
            if (banner.getAdapter() == null) {
                this.banner.setAdapter(adapter)
                        .isAutoLoop(false)
                        .setBannerGalleryMZ(10)
                        .addPageTransformer(new AlphaPageTransformer()).setIndicator(new CircleIndicator(MainApp.getInstance()));
            } else {
                // Later refreshes pass the list again, restore the remembered page and notify so
                // rebound views show the new texts.
                this.banner.setDatas(QuotaManager.getInstance().tasks);
                this.banner.setCurrentItem(currentItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
