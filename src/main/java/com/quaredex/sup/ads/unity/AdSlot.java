/*
 * Holds the load state of one ad placement: its key, the unit id passed to the ad SDK, and the
 * retry counter and loaded flag that the manager changes as loads succeed, fail or are shown.
 */
package com.quaredex.sup.ads.unity;

import com.quaredex.sup.StringDecoder;

public class AdSlot {
    public String placement;
    public String adUnitId;
    public int maxRetries;
    public int retryCount;
    public boolean loaded;

    public AdSlot(){
        // default slot
        this.placement = StringDecoder.decode(new byte[]{}, new byte[]{});
        this.adUnitId = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Both constructors allow five load attempts and start unloaded; loadAd compares
        // retryCount against maxRetries.
        this.maxRetries = 5;
        this.retryCount = 0;
        this.loaded = false;
    }

    public AdSlot(String placementId) {
        this.placement = placementId;
        // The unit id is derived from the placement id by one text replacement and then an
        // appended suffix.
        this.adUnitId = placementId.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{})) + StringDecoder.decode(new byte[]{}, new byte[]{});
        this.maxRetries = 5;
        this.retryCount = 0;
        this.loaded = false;
    }
}
