/*
 * Manages Unity Ads placements as a map of AdSlot objects keyed by placement. start reads a game
 * id from remote config, falling back to a built-in id when empty, and initializes the SDK. On
 * success it marks the manager initialized, notifies listeners, rebuilds the slot map from remote
 * config and starts loading every slot through stop. Each slot loads with bounded retries and a
 * 30-second reset once they run out. Showing a slot clears its loaded flag and reloads it when the
 * show ends or fails.
 */
package com.quaredex.sup.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.ads.AdListener;
import com.quaredex.sup.launcher.BaseController;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityAdManager extends BaseController {

    /**
     * Keyed by placement id, with the default slot under defaultPlacement. It is empty until
     * initialization completes, so isAvailable returns false before then.
     */
    private Map<String, AdSlot> adSlots = new HashMap<>();

    // Unity Ads game id
    private String gameId;

    /**
     * Set only from the initialization callback; isLoaded reports it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private static final String configKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String defaultPlacement = StringDecoder.decode(new byte[]{}, new byte[]{});

    public UnityAdManager(Context context) {
        super(context);
    }

    /**
     * Called by the delayed reset in loadAd. Zeroing retryCount lets the next loadAd issue a real
     * load instead of scheduling yet another reset.
     */
    private void resetSlot(AdSlot slot) {
        slot.retryCount = 0;
        slot.loaded = false;
        loadAd(slot);
    }

    @Override
    public void start() {
        gameId = RemoteConfigManager.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(gameId)) {
            gameId = StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        UnityAds.initialize(MainApp.getInstance(),
                gameId,
                false,
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        StringDecoder.decode(new byte[]{}, new byte[]{});

                        initialized.set(true);
                        // Every registered listener gets onStop once the SDK is ready.
                        for (AdListener listener : listeners) {
                            listener.onStop();
                        }

                        // Slots must exist before stop runs, because stop only walks the current
                        // map; called earlier it would load nothing.
                        loadSlots();

                        stop();
                        release();
                    }

                    // A failed initialization leaves initialized false and the map empty, so
                    // isAvailable stays false and nothing retries.
                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                    }
                });
    }

    @Override
    public boolean isAvailable(String placement) {
        if (adSlots.containsKey(placement)) {
            return adSlots.get(placement).loaded;
        } else if (adSlots.containsKey(defaultPlacement)) {
            return adSlots.get(defaultPlacement).loaded;
        }

        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    // Rebuilds the slot map: the default slot plus one per configured placement
    void loadSlots() {
        // Clearing drops old slots and their loaded flags. A configured id equal to
        // defaultPlacement would overwrite the default slot, since put replaces.
        adSlots.clear();
        adSlots.put(defaultPlacement, new AdSlot());

        for (String placementId : RemoteConfigManager.getInstance().getStringList(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            AdSlot slot = new AdSlot(placementId);
            adSlots.put(placementId, slot);

            StringDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    public void loadAd(final AdSlot slot) {

        // With maxRetries 5, calls one to five each raise retryCount and issue a load. The sixth
        // finds retryCount equal to 5 and schedules the reset instead.
        if (slot.retryCount < slot.maxRetries) {
            slot.retryCount++;
        } else {
            // retries exhausted: reset the slot and start over after 30 seconds
            StringDecoder.decode(new byte[]{}, new byte[]{});
            StringDecoder.decode(new byte[]{}, new byte[]{});
            // The reset zeroes the counter and calls loadAd, so the cycle restarts with five fresh
            // attempts.
            MainApp.getInstance().postDelayed(() -> resetSlot(slot), 30 * 1000L);
            return;
        }

        UnityAds.load(slot.adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String adUnitId) {
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});

                // Zeroing on success gives a later failure a full set of attempts again.
                slot.loaded = true;
                slot.retryCount = 0;
            }

            @Override
            public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError error, String message) {

                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});

                slot.loaded = false;
                // Failure recurses straight into loadAd with no delay, so up to five back-to-back
                // attempts run before the 30-second pause.
                loadAd(slot);
            }
        });
    }

    @Override
    public void stop() {
        // Despite its name, stop starts a load for every slot in the map.
        for (Map.Entry<String, AdSlot> entry : adSlots.entrySet()) {
            loadAd(entry.getValue());
        }
    }

    @Override
    public boolean isLoaded() {
        return initialized.get();
    }

    @Override
    public void loadAd(String placement, Activity activity) {
        // Picks the slot with the same fallback as isAvailable. Nothing happens when the chosen
        // slot is not loaded.
        if (isAvailable(placement)) {
            if (adSlots.containsKey(placement)) {
                showSlot(adSlots.get(placement), activity);
            } else if (adSlots.containsKey(defaultPlacement)) {
                showSlot(adSlots.get(defaultPlacement), activity);
            }
        }
    }

    void showSlot(final AdSlot slot, Activity activity) {
        // Cleared before showing so a second call cannot show the same loaded ad twice.
        slot.loaded = false;

        UnityAds.show(activity, slot.adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String adUnitId, UnityAds.UnityAdsShowError error, String message) {
                // Listeners get code 0 and an empty message, then the slot reloads.
                for (AdListener listener : listeners) {
                    listener.onWarning(0, "");
                }
                loadAd(slot);
            }

            @Override
            public void onUnityAdsShowStart(String adUnitId) {
            }

            @Override
            public void onUnityAdsShowClick(String adUnitId) {
            }

            @Override
            public void onUnityAdsShowComplete(String adUnitId, UnityAds.UnityAdsShowCompletionState state) {
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});
                StringDecoder.decode(new byte[]{}, new byte[]{});

                // Only COMPLETED triggers onToggle(true); any other state just closes.
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    for (AdListener listener : listeners) {
                        listener.onToggle(true);
                        listener.onClose();
                    }
                } else {
                    for (AdListener listener : listeners) {
                        listener.onClose();
                    }
                }

                // Reloading after every show, completed or not, readies the slot for the next
                // call; retryCount was zeroed on the earlier successful load.
                loadAd(slot);
            }
        });
    }

    /**
     * showAd and release below are empty.
     */
    @Override
    public void showAd(Activity activity) {
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }
}
