/*
 * Wraps two MMKV stores: one holds text cache entries and the other holds long timestamps stored
 * under the same keys. isExpired reads only the timestamp store, so an entry counts as expired
 * until a time is written for its key with putLong, even if text was saved with putString.
 * requestKey builds the key that ties a request to its entries.
 */
package com.quaredex.sup.cache;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.request.HttpRequest;
import com.quaredex.sup.StringDecoder;
import com.tencent.mmkv.MMKV;

/**
 * MMKV 缓存管理
 */
public final class CacheStore {

    /**
     * Holds the text entries; remove and putString touch only this store, never the timestamps
     * kept in tempStore.
     */
    private static final MMKV cacheStore = MMKV.mmkvWithID(StringDecoder.decode(new byte[]{}, new byte[]{}));
    private static final MMKV tempStore = MMKV.mmkvWithID(StringDecoder.decode(new byte[]{}, new byte[]{}));

    // 移除缓存
    public static boolean remove(String cacheKey) {
        // The commit() result is returned as the success flag.
        return cacheStore.remove(cacheKey).commit();
    }

    // 存入过期时间值
    public static boolean putLong(String key, long value) {
        return tempStore.putLong(key, value).commit();
    }

    // 获取过期时间值
    public static long getLong(String key) {
        // A missing key reads as 0, which isExpired treats as never saved.
        return tempStore.getLong(key, 0L);
    }

    /**
     * 缓存过期判断
     *
     * @param cacheKey     缓存 key
     * @param cacheTimeout 缓存过期时间（毫秒），提供 {@link Long#MAX_VALUE} 常量值时代表永不过期
     * @return 返回布尔值（true：已过期；false：未过期）
     */
    public static boolean isExpired(String cacheKey, long cacheTimeout) {
        // Checked first because savedTime + Long.MAX_VALUE would overflow to a negative number and
        // wrongly report expiry.
        if (cacheTimeout == Long.MAX_VALUE) {
            return false;
        }
        long savedTime = getLong(cacheKey);
        if (savedTime == 0) {
            return true;
        }
        // Example: saved at 1000, timeout 500, now 1600 gives 1500 < 1600, so the entry is
        // expired.
        return savedTime + cacheTimeout < System.currentTimeMillis();
    }

    // 获取文本缓存
    public static String getString(@NonNull String cacheKey) {
        String jsonText = cacheStore.getString(cacheKey, null);
        // Null, empty, or equal to a decoded marker string all mean there is no usable cache, so
        // null is returned.
        if (jsonText == null || jsonText.isEmpty() || StringDecoder.decode(new byte[]{}, new byte[]{}).equals(jsonText)) return null;
        return jsonText;
    }

    // 存入文本缓存
    public static boolean putString(String cacheKey, String value) {
        return cacheStore.putString(cacheKey, value).commit();
    }

    // 清空所有缓存
    public static void clearAll() {
        cacheStore.clearMemoryCache();
        cacheStore.clearAll();
        tempStore.clearMemoryCache();
        tempStore.clearAll();
    }

    // 获取请求完整路径，作为请求对应的缓存Key
    @NonNull
    public static String requestKey(@NonNull HttpRequest<?> request) {
        IRequestApi requestApi = request.getRequestApi();
        // The key is a decoded prefix, the API path, a newline, then the Gson JSON of the request
        // API object, so two requests to one path with different fields get different keys.
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + requestApi.getApi() + "\n" + lib.json.gson.factory.GsonProvider.getGson().toJson(requestApi);
    }
}
