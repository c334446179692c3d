/*
 * Screen that shows the time left until the quota resets, redraws that countdown on a 30-second
 * loop and hosts a banner. start opens it only when NetworkTime reports a positive server time,
 * otherwise it shows a warning tip. onCreate registers with EventBus before building the layout
 * and binding the banner, and onDestroy removes the pending refresh and unregisters. Each
 * BoosterUpdateEvent.ItemModel delivered on the main thread refreshes the banner.
 */
package com.quaredex.sup.plugin.candycrashsaga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.activity.BaseActivity;
import com.quaredex.sup.appinfo.NetworkTime;
import com.quaredex.sup.data.BoosterUpdateEvent;
import com.quaredex.sup.plugin.banner.BannerController;
import com.quaredex.sup.plugin.banner.QuotaManager;
import com.quaredex.sup.view.MarqueeTextView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

public class CCSBoosterActivity extends BaseActivity {

    /**
     * One stored Runnable lets the exact instance posted in updateCountdown be removed again in
     * onDestroy.
     */
    private Runnable refreshTask = ()-> refreshCountdown();

    private void initViews() {
        findViewById(R.id.booster_close).setOnClickListener(this::onCloseClick);
        updateCountdown();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void refreshCountdown() {
        updateCountdown();
    }

    public static void start(Context context) {
        // A zero or negative server time stops the launch before any intent is built.
        if (NetworkTime.getInstance().getServerTime() <= 0) {
            TipDialog.show(StringDecoder.decode(new byte[]{}, new byte[]{}), WaitDialog.TYPE.WARNING);
            return;
        }
        Intent intent = new Intent(context, CCSBoosterActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoosterUpdate(BoosterUpdateEvent.ItemModel model) {
        BannerController.getInstance().refreshBanner();
    }

    /**
     * Each call starts a NetworkTime sync, redraws the text and posts refreshTask, which calls
     * back here; this repeats until onDestroy removes the task.
     */
    void updateCountdown() {
        NetworkTime.getInstance().startSync();
        MarqueeTextView boostTimes;
        boostTimes = findViewById(R.id.booster_countdown);
        long hours, minutes;
        long delay = QuotaManager.getInstance().getNextResetDelay();
        hours = TimeUnit.MILLISECONDS.toHours(delay);
        // Minutes are the remainder after whole hours, e.g. a delay of 5,430,000 ms gives 1 hour
        // and 90 total minutes, so 90 - 60 = 30 minutes.
        minutes = TimeUnit.MILLISECONDS.toMinutes(delay) - TimeUnit.HOURS.toMinutes(hours);

        // The hours and minutes fill one decoded format string, and that result fills a second one
        // that is rendered as HTML.
        String countdown = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), hours, minutes);
        String refreshSummary = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), countdown);
        boostTimes.setText(Html.fromHtml(refreshSummary));
        // refresh the countdown every 30 seconds
        MainApp.getInstance().postDelayed(refreshTask, 30 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_booster);
        initViews();
        BannerController.getInstance().bind(findViewById(R.id.booster_banner), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a queued refresh from running against this destroyed
        // activity's views.
        MainApp.getInstance().removeCallbacks(refreshTask);
        EventBus.getDefault().unregister(this);
    }
}
