/*
 * Serves as the ad SDK's reward-video listener and forwards every callback unchanged to the
 * RewardAdListener set at that moment. This lets the receiver change after the ad is cached.
 * onADLoad passes this object so the receiver can keep it. Forwarding does not check for null, so
 * a listener must be set before the first callback arrives.
 */
package nat.ad;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import nat.ads.RewardAdListener;

/**
 * 缓存的激励广告的 SDK 回调，转发给 setListener 设置的监听者（取出广告展示时改为展示它的页面）
 */
public class RewardAd implements RewardVideoADListener {

    private RewardAdListener listener;

    public void setListener(RewardAdListener listener) {
        // Replacing the listener redirects later callbacks only; earlier ones are not replayed.
        this.listener = listener;
    }

    @Override
    public void onADLoad() {
        listener.onADLoad(this);
    }

    @Override
    public void onVideoCached() {
        listener.onVideoCached();
    }

    @Override
    public void onADShow() {
        listener.onADShow();
    }

    @Override
    public void onADExpose() {
        listener.onADExpose();
    }

    @Override
    public void onReward(Map<String, Object> map) {
        listener.onReward(map);
    }

    @Override
    public void onADClick() {
        listener.onADClick();
    }

    @Override
    public void onVideoComplete() {
        listener.onVideoComplete();
    }

    @Override
    public void onADClose() {
        listener.onADClose();
    }

    @Override
    public void onError(AdError adError) {
        listener.onError(adError);
    }
}
