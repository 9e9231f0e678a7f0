/*
 * Adapts the SDK's splash callbacks for one ad slot to a SplashAdListener. Load success and
 * failure are forwarded with the slot item and the bound SplashAD, and success also carries this
 * adapter; the display callbacks are passed through with their own arguments only. bindAd has to
 * run before the SDK reports a load, or the listener gets a null ad. attach swaps the receiver, so
 * later events go to whichever listener was set last.
 */
package nat.splash;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import app.entity.SortableItem;

/**
 * 开屏广告的 SDK 回调，每个广告位一个；转发给 SplashAdListener，加载结果带上 (item, ad, this)
 */
public class SplashAd implements SplashADListener {

    private final SortableItem item;
    /**
     * Not final: attach replaces it, and every callback reads it at call time, so the switch
     * applies from the next event on.
     */
    private SplashAdListener listener;
    private SplashAD ad;

    public SplashAd(SortableItem item, SplashAdListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public void bindAd(SplashAD ad) {
        this.ad = ad;
    }

    /**
     * 改由 listener 接收之后的回调（展示广告的页面）
     */
    public void attach(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        listener.onADLoaded(item, ad, this, expireTimestamp);
    }

    @Override
    public void onNoAD(AdError error) {
        listener.onNoAD(item, ad, error);
    }

    @Override
    public void onADDismissed() {
        listener.onADDismissed();
    }

    @Override
    public void onADPresent() {
        listener.onADPresent();
    }

    @Override
    public void onADClicked() {
        listener.onADClicked();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        listener.onADTick(millisUntilFinished);
    }

    @Override
    public void onADExposure() {
        listener.onADExposure();
    }
}
