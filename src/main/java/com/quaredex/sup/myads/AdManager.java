/*
 * Keeps one process-wide list of ads, fetched through AdApiClient or restored from
 * NativeKeyValueStore, and shows a filtered subset in a bound Banner. bindBanner stores the
 * banner, starts a network refresh, loads the cached JSON and, if the cache is still fresh, fills
 * the banner right away. Each successful response replaces ads, stores the JSON and a timestamp,
 * and calls refreshBanner, which rebuilds bannerAds. Taps on banner pages come back through openAd
 * with an index into that list.
 */
package com.quaredex.sup.myads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaredex.sup.MainApp;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.RotateYTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Holds the full list from the last response or cache load; it is only ever replaced as a
     * whole, never merged.
     */
    private List<MyAdModel> ads = new ArrayList<>();
    private Banner banner;
    private static volatile AdManager instance;
    /**
     * Holds the filtered subset shown in the banner; the adapter holds this same list object, so
     * it is cleared and refilled in place rather than replaced.
     */
    private List<MyAdModel> bannerAds = new ArrayList<>();
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Holds the last JSON written to or read from storage; when it is empty or null there is no
     * cache, and isCacheExpired reports expired.
     */
    public String cachedJson;
    private static final String configKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Runs as a second-stage request after refreshAds completes and does nothing while the cache
     * is fresh, so after a refresh that stored a non-empty list it normally sends no request.
     */
    private void fetchAds() {
        if (!isCacheExpired()) return;
        AdApiClient.getApiService(MainApp.getInstance(), true)
                .create(AdService.class)
                .getAds(RemoteConfigManager.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))
                .enqueue(new Callback<AdResponse>() {
                    @Override
                    public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                        try {
                            AdResponse adResponse = response.body();
                            if (adResponse != null) {
                                if (adResponse.ADS != null) {
                                    // A non-null list replaces ads even when it is empty, but only
                                    // a non-empty one updates the stored timestamp and JSON, so an
                                    // empty response hides the banner while the stored cache stays
                                    // as it was.
                                    ads = adResponse.ADS;
                                    if (!ads.isEmpty()) {
                                        NativeKeyValueStore.putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis()); // save time
                                        String json = new Gson().toJson(ads);
                                        NativeKeyValueStore.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), json);
                                        cachedJson = json;
                                    }
                                    refreshBanner();
                                    Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                                }
                            }
                        } catch (Exception e) {
                            // ignore parse exception
                        }
                    }

                    @Override
                    public void onFailure(Call<AdResponse> call, Throwable t) {
                        Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + t.getMessage());
                        Bundle params = new Bundle();
                        if (t != null) {
                            params.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), t.getMessage());
                        }
                    }
                });
    }

    /**
     * Splits depend_pkg on a decoded separator and returns true as soon as any listed package is
     * installed; an empty or null value returns false, so such an ad is never shown.
     */
    private boolean isDependPackageInstalled(String dependPkg) {
        if (TextUtils.isEmpty(dependPkg)) {
            return false;
        }
        List<String> pkgs = Arrays.asList(dependPkg.split(StringDecoder.decode(new byte[]{}, new byte[]{})));
        for (String pkg : pkgs) {
            if (AppUtils.isPackageInstalled(MainApp.getInstance(), pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always sends a request whatever the cache age, then on success or failure calls fetchAds,
     * which repeats the request only if the cache still counts as expired, for example after an
     * empty list or a failed call.
     */
    private void refreshAds() {
        AdApiClient.getApiService(MainApp.getInstance(), true)
                .create(AdService.class)
                .getAds(RemoteConfigManager.getInstance().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))
                .enqueue(new Callback<AdResponse>() {
                    @Override
                    public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                        try {
                            AdResponse adResponse = response.body();
                            if (adResponse != null) {
                                if (adResponse.ADS != null) {
                                    ads = adResponse.ADS;
                                    if (!ads.isEmpty()) {
                                        NativeKeyValueStore.putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis()); // save time
                                        String json = new Gson().toJson(ads);
                                        NativeKeyValueStore.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), json);
                                        cachedJson = json;
                                    }
                                    refreshBanner();
                                    Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                                }
                            }
                        } catch (Exception e) {
                            // ignore parse exception
                        }
                        // try fetch from network
                        fetchAds();
                    }

                    @Override
                    public void onFailure(Call<AdResponse> call, Throwable t) {
                        Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + t.getMessage());
                        Bundle params = new Bundle();
                        if (t != null) {
                            params.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), t.getMessage());
                        }
                        // try fetch from network
                        fetchAds();
                    }
                });
    }


    /**
     * Uses double-checked locking; the volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    // Filters the ads by their dependencies and shows the remaining ones in the banner
    public void refreshBanner() {
        try {
            // Cleared in place because the current adapter still references this list.
            bannerAds.clear();
            for (MyAdModel myad : ads) {
                // An ad is kept only when a dependency package is installed, its redirect is not
                // the package name of an installed app, and it has an image URL.
                if (isDependPackageInstalled(myad.depend_pkg)) {
                    if (!TextUtils.isEmpty(myad.redirect_url)) {
                        // A redirect without the decoded marker is treated as a package name, and
                        // if that app is already installed the ad is skipped.
                        if (!myad.redirect_url.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && AppUtils.isPackageInstalled(MainApp.getInstance(), myad.redirect_url)) {
                            Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + myad.redirect_url);
                            continue;
                        }
                    }
                    if (!TextUtils.isEmpty(myad.img_url)) {
                        bannerAds.add(myad);
                    }
                } else {
                    Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + myad.depend_pkg + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            // With no entries left the banner is hidden; otherwise a new auto-looping adapter with
            // a circle indicator is set on every refresh.
            if (!bannerAds.isEmpty()) {
                banner.setAdapter(new AdBannerAdapter(bannerAds))
                        .isAutoLoop(true)

                        .setPageTransformer(new RotateYTransformer()) // 设置有趣的翻页效果
                        .setIndicator(new CircleIndicator(MainApp.getInstance()));
                banner.setVisibility(View.VISIBLE);
            } else {
                banner.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            // ignore if error

        }
    }
    /**
     * Reports expired when no cached JSON exists, or when now is past the stored timestamp plus
     * the remote interval in minutes, computed in long arithmetic because interval is a Long. For
     * example, interval 30 gives 1000*60*30 = 1,800,000 ms, so a cache stored at time T expires
     * after T + 1,800,000.
     */
    public boolean isCacheExpired() {
        if (!TextUtils.isEmpty(cachedJson)) {
            Long lastUpdateTime = NativeKeyValueStore.getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0L);
            Long interval = RemoteConfigManager.getInstance().getLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return System.currentTimeMillis() > lastUpdateTime + 1000 * 60 * interval;
        }
        return true;
    }

    /**
     * Positions come from the banner adapter and index bannerAds; out-of-range positions return
     * silently.
     */
    public void openAd(int pos) {
        if(pos >= bannerAds.size()) return;
        MyAdModel myad = bannerAds.get(pos);
        if (!TextUtils.isEmpty(myad.redirect_url)) {
            Bundle params = new Bundle();
            params.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), myad.redirect_url);
            // Redirects that contain the decoded marker are scanned for the first web URL, which
            // is opened through an Intent with a decoded action; any other redirect is treated as
            // a package name and sent to the app store.
            if (myad.redirect_url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                Matcher matcher = Patterns.WEB_URL.matcher(myad.redirect_url);
                if (matcher.find()) {
                    try {
                        Uri uri = Uri.parse(matcher.group());
                        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), uri);
                        // Needed because the activity is started from the application context, not
                        // from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainApp.getInstance().startActivity(intent);
                    } catch (Throwable e) {
                        Log.e(TAG, e.toString());
                        // ignore
                    }
                }
            } else {
                AppUtils.openAppStore(MainApp.getInstance(), myad.redirect_url, "", "");
            }
        }
    }

    /**
     * Hides the banner until refreshBanner finds entries; the network request is enqueued before
     * the cache load, and its callbacks replace ads when they arrive.
     */
    public void bindBanner(Banner banner) {
        this.banner = banner;
        banner.setVisibility(View.GONE);
        // 信息要及时更新
        refreshAds();
        loadCachedAds(); // 同时加载本地广告信息

        // 不需要刷新，直接显示缓存
        if (!isCacheExpired()) {
            // An expired cache leaves the banner hidden until a response arrives.
            if (!ads.isEmpty()) {
                // show cached ads
                refreshBanner();
            }
        }
    }

    /**
     * Clears the reference only when it is the bound banner, so unbinding an older view after a
     * newer one was bound keeps the newer one.
     */
    public void unbindBanner(Banner banner) {
        if (this.banner == banner) {
            this.banner = null;
        }
    }

    /**
     * Restores ads from stored JSON; on a parse failure the stored value and cachedJson are reset
     * to empty, so the cache counts as expired and ads keeps its previous contents.
     */
    public void loadCachedAds() {
        try {
            cachedJson = NativeKeyValueStore.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            if(!TextUtils.isEmpty(cachedJson)) {
                ads = new Gson().fromJson(cachedJson, new TypeToken<List<MyAdModel>>(){}.getType());
            }
        } catch (Exception e) {
            NativeKeyValueStore.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            cachedJson = "";
        }
    }
}
