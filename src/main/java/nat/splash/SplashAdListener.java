/*
 * Receiver contract for splash ad events. Only the two load-outcome methods carry the slot and the
 * ad, which lets one listener tell apart the results of several slots; the display events carry a
 * countdown at most.
 */
package nat.splash;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import app.entity.SortableItem;

/**
 * 开屏广告回调，加载结果带上广告位、广告和它的 SplashAd
 */
public interface SplashAdListener {
    /**
     * @param expireTimestamp 广告过期的时刻（SystemClock.elapsedRealtime 毫秒）
     */
    void onADLoaded(SortableItem item, SplashAD splashAD, SplashAd splashAd, long expireTimestamp);

    void onNoAD(SortableItem item, SplashAD splashAD, AdError error);

    void onADExposure();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onADPresent();

    void onADClicked();
}
