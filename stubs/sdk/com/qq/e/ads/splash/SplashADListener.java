// Stand-in for the ad SDK (com.qq.e): splash ad events.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    /**
     * @param expireTimestamp SystemClock.elapsedRealtime() at which the loaded ad expires
     */
    void onADLoaded(long expireTimestamp);

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
