/*
 * Adds nothing to AdListener except EmptyListener, whose callbacks all do nothing, so a caller can
 * subclass it and override only the callbacks it needs.
 */
package com.quaredex.sup.launcher;

import com.quaredex.sup.ads.AdListener;

// The launcher's listeners are the ad controller's listeners.
public interface Listener extends AdListener {

    class EmptyListener implements Listener {
        @Override
        public void onStop() {
        }

        @Override
        public void onWarning(int retryCount, String reason) {
        }

        @Override
        public void onToggle(boolean rewarded) {
        }

        @Override
        public void onClose() {
        }
    }
}
