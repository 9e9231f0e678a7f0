// Stand-in for the ad SDK (com.qq.e): an interstitial ad, full screen or normal. Events come on the
// main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.AdBase;

public class UnifiedInterstitialAD extends AdBase {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /**
     * An empty posId answers onNoAD.
     */
    public void loadAD() {
        load(listener::onNoAD, listener::onADReceive);
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }

    /**
     * Reports render success and exposure, then the close.
     */
    public void show(Activity activity) {
        show(() -> {
            listener.onRenderSuccess();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    /**
     * Drops the ad; it is no longer valid.
     */
    public void close() {
        loaded = false;
    }
}
