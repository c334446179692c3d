/*
 * Callbacks an ad component reports: stop, warning with retry count, reward toggle and close.
 */
package com.quaredex.sup.ads;

public interface AdListener {

    void onStop();

    void onWarning(int retryCount, String reason);

    void onToggle(boolean rewarded);

    void onClose();
}
