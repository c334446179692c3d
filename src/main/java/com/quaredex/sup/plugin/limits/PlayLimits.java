/*
 * Static getters for quota settings held in NativeKeyValueStore; each reads one int under a
 * decoded key and returns a fixed default when nothing is stored.
 */
package com.quaredex.sup.plugin.limits;

import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.NativeKeyValueStore;

public class PlayLimits {
    // Keys in the key-value store
    public static final String initialQuotaKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String maxQuotaKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String resetIntervalKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String allowanceKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String spareKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static int maxQuota() {
        // Reads the int under resetIntervalKey, default 999.
        return NativeKeyValueStore.getInt(resetIntervalKey, 999);
    }

    public static int allowance() {
        // Reads the int under maxQuotaKey, default 10.
        return NativeKeyValueStore.getInt(maxQuotaKey, 10);
    }

    public static int initialQuota() {
        // Reads the int under initialQuotaKey, default 20.
        return NativeKeyValueStore.getInt(initialQuotaKey, 20);
    }
    /**
     * Quota reset interval in minutes
     */
    public static int resetIntervalMinutes() {
        // Reads the int under allowanceKey; the default 4320 minutes is three days.
        return NativeKeyValueStore.getInt(allowanceKey, 4320);
    }
}
